/*
 * Supplies ViewPager pages that each show one image URL in a PinchImageView, loaded with Glide.
 * setUrls replaces the list and refreshes the pager, and getCount stays at 0 until a list has been
 * set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.PinchImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import com.bumptech.glide.Glide;

public class PinchPagerAdapter extends PagerAdapter {

    private Context context;

    private List urls;

    private ImageLoadingListener listener;

    public PinchPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is removed when the pager releases a position, so the container holds only
        // the pages the pager keeps.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pinch_image, null);
        PinchImageView imageView = (PinchImageView) view.findViewById(R.id.pinch_image_view);
        // Entries are cast to String, so the list must hold URL strings.
        Glide.with(context).load((String)urls.get(position)).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public void setUrls(List urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.listener = listener;
    }
}
