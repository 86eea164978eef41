/*
 * Shows a list of families in a panel that slides up over a fading background and returns the
 * chosen family to the caller. launchForResult returns the choice through setResult under request
 * code 112, while launchForBroadcastReturn sends it as a local broadcast. onCreate reads the
 * extras and builds the adapter before the views, then posts a delayed message that plays the
 * enter animation. Every exit path (background tap, cancel, back, or picking a different family)
 * goes through hideWithAnimation, which plays the exit animation and finishes only when it ends,
 * passing whether the selection changed.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import app.adapter.FilterAdapter;
import app.util.AnimationUtil;
import app.util.BroadcastRegistry;

import java.util.ArrayList;

/**
 * 图库（图纸）产品类型选择界面。
 */
public class GalleryFamilyActivity extends BaseActivity {
    private TextView titleView;
    private View backgroundView;
    private View panelView;
    private TextView cancelView;
    private ListView familyListView;
    private FilterAdapter familyAdapter;

    private ArrayList familyList;
    private String selectedFamily;
    /**
     * True only when started by launchForBroadcastReturn. It selects the return channel and leaves
     * the layout's own title text in place.
     */
    private boolean returnByBroadcast = false;
    /**
     * Set while the exit animation runs, so taps or back presses during it start nothing new;
     * handleMessage2 also checks it.
     */
    private boolean closing = false;
    /**
     * Becomes true only when a family other than the current one is tapped, and is passed to
     * finishWithResult as ok.
     */
    private boolean selectionChanged;

    /**
     * With ok false the activity just finishes, so a launchForResult caller receives
     * RESULT_CANCELED and a broadcast caller receives nothing. With ok true the family is sent
     * under select_family, either by a broadcast with action
     * axent_broadcast_gallery_family_changed or as RESULT_OK data.
     */
    private void finishWithResult(boolean ok) {
        if (ok) {
            if (returnByBroadcast) {
                Intent intent = new Intent("axent_broadcast_gallery_family_changed");
                intent.putExtra("select_family", selectedFamily);
                BroadcastRegistry.getInstance().sendLocal(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("select_family", selectedFamily);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    private void readIntentExtras() {
        familyList = getIntent().getStringArrayListExtra("family_list");
        selectedFamily = getIntent().getStringExtra("select_family");
        // The key returen_by_broadcast must match the one launchForBroadcastReturn writes.
        returnByBroadcast = getIntent().getBooleanExtra("returen_by_broadcast", false);
        // The adapter is built here so it already exists when initView attaches it to the list.
        familyAdapter = new FilterAdapter(this, familyList, selectedFamily);
    }

    private void showEnterAnimation() {
        // The background fades in over 200 ms, starting 100 ms late. The panel slides up over 300
        // ms from one panel height below its resting place, and each view becomes visible when its
        // animation starts.
        Animation alphaAnim = AnimationUtil.
                createAlphaAnimation(0, 1, 200);
        alphaAnim.setStartOffset(100);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundView.startAnimation(alphaAnim);

        Animation translateAnim = AnimationUtil.createTranslateAnimation(0, 0,
                panelView.getHeight(), 0, 300);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                panelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        panelView.startAnimation(translateAnim);
    }

    public static void launchForBroadcastReturn(Activity activity,
                                                ArrayList familyList, String defaultSelection) {
        // Both launchers refuse a null or empty list and an empty default selection, so
        // selectedFamily is non-empty when the screen is started through them, which the equals
        // call in the item listener needs.
        if (activity == null || familyList == null || familyList.size() == 0
                || TextUtils.isEmpty(defaultSelection)) {
            return;
        }

        Intent intent = new Intent(activity, GalleryFamilyActivity.class);
        intent.putStringArrayListExtra("family_list",
                familyList);
        intent.putExtra("select_family", defaultSelection);
        intent.putExtra("returen_by_broadcast", true);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity,
                                       ArrayList familyList, String defaultSelection) {
        if (activity == null || familyList == null || familyList.size() == 0
                || TextUtils.isEmpty(defaultSelection)) {
            return;
        }

        Intent intent = new Intent(activity, GalleryFamilyActivity.class);
        intent.putStringArrayListExtra("family_list",
                familyList);
        intent.putExtra("select_family", defaultSelection);

        // 112 is the request code the caller receives in onActivityResult.
        activity.startActivityForResult(intent, 112);
    }

    private void hideWithAnimation() {
        if (closing) {
            return;
        }

        closing = true;
        // The exit reverses the entry: the background fades out in 200 ms and the panel slides
        // down by its own height in 300 ms. finishWithResult waits for the longer panel slide.
        Animation anim = AnimationUtil.createAlphaAnimation(1, 0, 200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        backgroundView.startAnimation(anim);

        Animation translateAnim = AnimationUtil.createTranslateAnimation(0, 0,
                0, panelView.getHeight(), 300);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelView.setVisibility(View.INVISIBLE);
                closing = false;
                finishWithResult(selectionChanged);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        panelView.startAnimation(translateAnim);
    }

    private void initView() {
        panelView = findViewById(R.id.panel);

        backgroundView = findViewById(R.id.background);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });

        //标题
        titleView = (TextView) findViewById(R.id.title);
        // Only result mode sets the filter title; broadcast mode keeps whatever title the layout
        // defines.
        if (!returnByBroadcast) {
            titleView.setText(R.string.main_bottom_option_category_filter);
        }
        //取消按钮
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });

        //产品分类列表
        familyListView = (ListView) findViewById(R.id.family_list);
        familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String family = (String) familyAdapter.getItem(position);
                // Tapping the family that is already selected does nothing and keeps the panel
                // open. For example, with A selected, tapping B sets selectedFamily to B and
                // closes with ok true.
                if (!selectedFamily.equals(family)) {
                    selectedFamily = family;
                    selectionChanged = true;
                    hideWithAnimation();
                } else {
                    return;
                }
            }
        });
        familyListView.setAdapter(familyAdapter);
    }

    @Override
    public void onBackPressed() {
        hideWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAnimType(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_category);

        initHandler();
        readIntentExtras();
        initView();

        // The enter animation runs 200 ms later through message 201. It reads
        // panelView.getHeight(), which stays 0 until the panel has been laid out.
        sendEmptyMessageDelayed(201, 200);
    }

    @Override
    protected void handleMessage2(Message msg) {
        if (msg.what == 201) {
            // If a close began within those first 200 ms, the enter animation is skipped.
            if (closing) {
                // The exit slide is already running; let it play out on visible views.
                backgroundView.setVisibility(View.VISIBLE);
                panelView.setVisibility(View.VISIBLE);
            } else {
                showEnterAnimation();
            }
        }
    }
}
