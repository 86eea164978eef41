/*
 * Supplies ViewPager pages that each show one image URL, loaded with Glide into an inflated banner
 * layout. Callers set the click listener, tag and background color, then call setUrls, which
 * refreshes the pager. Those settings are read only inside instantiateItem, so pages already built
 * keep the values they had when they were created.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;

import java.util.List;

import com.bumptech.glide.Glide;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;

    private List urls;

    private View.OnClickListener clickListener;

    private String backgroundColor;

    private String tag;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-instantiate each existing
        // page on notifyDataSetChanged, so a new URL list is redrawn instead of being matched to
        // old pages.
        return POSITION_NONE; // avoid item re-use
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner_image, null);
        view.setOnClickListener(clickListener);
        // Every page gets the same tag, so the shared click listener can read it from the clicked
        // view.
        view.setTag(tag);
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // any other non-empty text.
        if (!TextUtils.isEmpty(backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        RecyclerImageView imageView = (RecyclerImageView) view.findViewById(R.id.pinch_image_view);
        Glide.with(context).load((String)urls.get(position)).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public void setBackground(String color) {
        backgroundColor = color;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrls(List urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
