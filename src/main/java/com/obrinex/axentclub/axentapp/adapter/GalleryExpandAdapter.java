/*
 * Pages a list of gallery items in a ViewPager. Each page shows the item's cover, loaded through
 * Universal Image Loader, under a MarkView overlay of the item's products. The item-click,
 * anchor-click and image-loading listeners are read only when a page is built, so pages built
 * before a setter call keep the old listener. Pages the pager currently holds are kept in viewMap
 * by position: instantiateItem adds them and destroyItem removes them. As a result, getViewAt
 * returns null for any position the pager has not built or has already destroyed.
 */
package com.obrinex.axentclub.axentapp.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.widget.GalleryExpandImageView;
import com.obrinex.axentclub.axentapp.widget.MarkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryExpandAdapter extends PagerAdapter
{
    private Context context;
    private ArrayList<GalleryListBean.GalleryItem> items;
    private ImageLoadingListener imageLoadingListener;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener anchorClickListener;
    /**
     * Live pages by position; it holds only the pages the pager currently keeps around the current
     * page.
     */
    private HashMap<Integer, View> viewMap;
    
    public GalleryExpandAdapter(Context context, ArrayList<GalleryListBean.GalleryItem> items)
    {
        super();
        this.context = context;
        this.items = items;
        this.viewMap = new HashMap<>();
    }
    
    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The object handed back by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View imageView = createItemView(position);
        container.addView(imageView);
        viewMap.put(position, imageView);
        return imageView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        viewMap.remove(position);
        container.removeView((View) object);
    }
    
    private View createItemView(int position)
    {
        GalleryListBean.GalleryItem data = items.get(position);
        // The view is inflated with no parent; instantiateItem attaches it to the container
        // afterwards.
        View itemView = LayoutInflater.from(context).inflate(R.layout.viewitem_expand_gallery_item, null);
        itemView.setOnClickListener(itemClickListener);
    
        // An item with an empty or null cover gets a bare page that only handles clicks: no marks,
        // no image, and no position set on the image view.
        if (TextUtils.isEmpty(data.getCover()))
        {
            return itemView;
        }
        // 标注
        MarkView mark = (MarkView) itemView.findViewById(R.id.viewMark);
        mark.setMarkDataList(data.getProducts());
        mark.setAnchorClickListener(anchorClickListener);
        // 图片
        GalleryExpandImageView image = (GalleryExpandImageView) itemView.findViewById(R.id.expandImageView);
        // The image view is told its page index, so code that receives it from the loading
        // listener can map it back to an item.
        image.setPosition(position);
        ImageLoader.getInstance().displayImage(data.getCover(), image, imageLoadingListener);
        return itemView;
    }
    
    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener)
    {
        this.imageLoadingListener = imageLoadingListener;
    }
    
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
    public void setAnchorClickListener(View.OnClickListener anchorClickListener)
    {
        this.anchorClickListener = anchorClickListener;
    }
    
    public View getViewAt(int position)
    {
        return viewMap.get(position);
    }
    
    /**
     * The map itself is returned, not a copy, so callers see later additions and removals and can
     * also change what getViewAt returns.
     */
    public HashMap<Integer, View> getViewMap()
    {
        return viewMap;
    }
}
