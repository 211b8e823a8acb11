/*
 * Pages through drawable resource ids in a ViewPager. Each page inflates slidingimages_layout,
 * sets its image and is added to the container. The page view itself serves as the key object, so
 * isViewFromObject compares by equals and destroyItem removes that view. saveState returns null,
 * so no pager state is kept.
 */
package com.taltatro.videochat.livechat.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.taltatro.videochat.livechat.R;

import java.util.ArrayList;

public class SlideImageAdapter extends PagerAdapter {

    private ArrayList<Integer> imageIds;
    private LayoutInflater inflater;

    public SlideImageAdapter(Context context, ArrayList<Integer> images) {
        this.imageIds=images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);

        ImageView imageView = imageLayout.findViewById(R.id.image);
        imageView.setImageResource(imageIds.get(position));

        // The pager matches pages through the returned object, so inserting at child index 0 does
        // not tie a page to its position.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
