/*
 * Shows a grid of real pictures for an integer group id. onCreate builds the views, reads groupId
 * from the extras (0 if absent), and starts loader 56 with group-id parameters. A status-1 result
 * is parsed as a JSON string whose "realPictures" URLs go to ImageListAdapter and are copied into
 * galleryItems. A tap on a grid item opens GalleryExpandActivity with that item's position and
 * galleryItems. A missing or empty array shows the empty view, and any other status shows a
 * load-failed toast.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.ImageListAdapter;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.JsonUtil;
import app.util.RequestParams;
import app.util.ToastUtil;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealPictureActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private GridView gridView;
    private ImageListAdapter adapter;
    private int groupId;
    private TextView emptyView;

    /**
     * GalleryItems mirror the adapter's image list index for index, because item taps pass the
     * grid position straight into this list.
     */
    ArrayList galleryItems = new ArrayList();

    /**
     * 构建图片列表，用于图片预览
     */
    private void buildGalleryItems(){
        // Each item's cover is the URL at the same index, so grid position N opens picture N in
        // the gallery.
        for (int i = 0; i < adapter.getImages().size(); i++) {
            GalleryListBean.GalleryItem item = new GalleryListBean.GalleryItem();
            item.setCover((String) adapter.getImages().get(i));
            galleryItems.add(item);
        }
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            GalleryExpandActivity.start(RealPictureActivity.this, getString(2131493271),
                    position, galleryItems);
        }
    };

    /**
     * Only a null activity is rejected; groupId is passed through as given.
     */
    public static void start(Activity activity, int groupId) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, com.obrinex.axentclub.axentapp.activity.RealPictureActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivity(intent);
    }

    private void initView() {
        final TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBarWidget.setTopBarBtnClickListener(this);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setSubtitleRes(R.string.real_picture)
                .setSubtitleVisible(true);

        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new ImageListAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        emptyView = (TextView)findViewById(R.id.empty);

        // Read here because onCreate calls initView before building the request bundle, so the
        // request carries the intent's value.
        groupId = getIntent().getIntExtra("groupId", 0);
        Log.d("xx", "groupId=" + groupId);
    }

    /**
     * A status of 1 means success. The data must be a JSON string whose "realPictures" array holds
     * image URLs. A missing or empty array shows the empty view instead of the grid.
     */
    public void handleRealPicturesResult(Loader loader, LoaderResult result) {
        if (loader.getId() == 56) {
            if (result.status == 1) {
                try {
                    JSONObject object = JsonUtil.parseObject((String) result.data);
                    // For example, {"realPictures":[]} shows the empty view and hides the grid.
                    if (object == null || !object.has("realPictures") || ((JSONArray) object.get("realPictures")).length() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        return;
                    }
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    JSONArray data = (JSONArray) object.get("realPictures");
                    ArrayList imageList = new ArrayList();
                    for (int i = 0; i < data.length(); i++) {
                        imageList.add((String) data.get(i));
                    }
                    adapter.setImages(imageList);
                    adapter.notifyDataSetChanged();
                    // Runs after setImages so it copies the new URL list.
                    buildGalleryItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.show(this, R.string.toast_load_failed);
            }
        }

        // Reached after a handled result, except on the empty-array return above.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleRealPicturesResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 56 is served, with an ApiLoader built from the map under "loader_parameter".
        if (id == 56) {
            return new ApiLoader(com.obrinex.axentclub.axentapp.activity.RealPictureActivity.this, (HashMap<String, Object>) args.getSerializable("loader_parameter"));
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_picture);
        // initView must run first, since it sets groupId before the request bundle is built.
        initView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildGroupIdParams(groupId));
        getSupportLoaderManager().initLoader(56, bundle, this);
    }

}
