/*
 * Shows image URLs as pages, loading each into a RecyclerImageView with Glide. Every page takes
 * the shared click listener, the string tag and the optional background colour held at the moment
 * the page is built. getItemPosition reports every page as gone, so notifyDataSetChanged makes the
 * pager discard and rebuild all pages. That refresh is how new URLs, and any settings changed
 * before it, reach pages already on screen.
 */
package com.obrinex.axentclub.axentapp.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;

import java.util.List;

public class PicPagerAdapter extends PagerAdapter
{
    private Context context;
    private List<String> imageUrls;
    private String backgroundColor;
    private String tag;
    private View.OnClickListener itemClickListener;
    
    public PicPagerAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged
        // instead of keeping stale views.
        return POSITION_NONE;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
    @Override
    public int getCount()
    {
        return imageUrls != null ? imageUrls.size() : 0;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View root = LayoutInflater.from(context).inflate(R.layout.viewitem_pic_pager_page, null);
        root.setOnClickListener(itemClickListener);
        // Every page gets the same tag, so a listener can tell this pager's pages apart but not
        // one page from another.
        root.setTag(tag);
        
        if (!TextUtils.isEmpty(backgroundColor))
        {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse.
            root.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        
        RecyclerImageView image = (RecyclerImageView) root.findViewById(R.id.imageView);
        Glide.with(context)
        .load(imageUrls.get(position))
        .into(image);
        
        container.addView(root);
        return root;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
    
    /**
     * No refresh is triggered here, so set this before setImageUrls for the colour to reach the
     * pages.
     */
    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }
    
    public void setTag(String tag)
    {
        this.tag = tag;
    }
    
    /**
     * Besides the new data, this refresh applies any tag, colour or listener changes, because
     * every page is rebuilt.
     */
    public void setImageUrls(List<String> imageUrls)
    {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }
    
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
}
