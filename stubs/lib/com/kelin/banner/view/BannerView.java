// Stand-in for the banner library's BannerView, which no package registry serves: an androidx
// ViewPager showing each entry's view as a page.
package com.kelin.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kelin.banner.BannerEntry;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends ViewPager {

    private final List<BannerEntry> entries = new ArrayList<>();

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = entries.get(position).onCreateView(container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            /** Every page is made again from the new entries. */
            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    /**
     * Replaces the pages with one per entry.
     */
    public void setEntries(List<? extends BannerEntry> items) {
        entries.clear();
        entries.addAll(items);
        getAdapter().notifyDataSetChanged();
    }
}
