/*
 * Shows a list of image URLs as zoomable pages, loading each URL into a PinchImageView with Glide.
 * The URLs come from setImageUrls, which also tells the pager to refresh. Until that call getCount
 * is zero, so no page is built and instantiateItem never reads the null list. Pages are inflated
 * on demand and dropped from the container when the pager destroys them; nothing else is cached.
 */
package com.obrinex.axentclub.axentapp.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.PinchImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PicExpandAdapter extends PagerAdapter
{
    private Context context;
    private List<String> imageUrls;
    private ImageLoadingListener imageLoadingListener;
    
    public PicExpandAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    @Override
    public int getCount()
    {
        return imageUrls != null ? imageUrls.size() : 0;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View root = LayoutInflater.from(context).inflate(R.layout.viewitem_pic_expand, null);
    
        PinchImageView image = (PinchImageView) root.findViewById(R.id.imageView);
        // Glide is bound to the adapter's context, so the load follows that context's lifecycle;
        // the position must be within the current list.
        Glide.with(context).load(imageUrls.get(position)).into(image);
    
        container.addView(root);
        return root;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
    
    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener)
    {
        this.imageLoadingListener = imageLoadingListener;
    }
    
    /**
     * The list is kept by reference; changing it later without calling this again leaves the count
     * the pager knows out of date.
     */
    public void setImageUrls(List<String> imageUrls)
    {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }
}
