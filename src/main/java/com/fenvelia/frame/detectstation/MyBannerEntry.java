/*
 * Adapts a MyBannerPage for the banner library by inflating one item view and loading its image
 * with Glide. The title comes from the page, there is never a subtitle, and two entries count as
 * the same when both the title and the image URL are equal.
 */
package com.fenvelia.frame.detectstation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kelin.banner.BannerEntry;

public class MyBannerEntry implements BannerEntry<MyBannerPage> {

    private MyBannerPage mBannerPage;

    public MyBannerEntry(MyBannerPage bannerPage) {
        mBannerPage = bannerPage;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // A new view is inflated and the image reloaded on every call, so Glide's cache decides
        // whether the image comes from the network again.
        View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_title_banner_item, parent, false);
        ImageView bannerImage = bannerView.findViewById(R.id.iv_image);
        Glide.with(parent.getContext()).load(getImgUrl()).into(bannerImage);
        return bannerView;
    }

    @Override
    public CharSequence getTitle() {
        return mBannerPage.getTitle();
    }

    @Override
    public CharSequence getSubTitle() {
        return null;
    }

    private String getImgUrl() {
        return mBannerPage.getImgUrl();
    }

    @Override
    public MyBannerPage getValue() {
        return mBannerPage;
    }

    @Override
    public boolean same(BannerEntry entry) {
        // Equality ignores the wrapped object's identity, so two separately built entries with the
        // same title and image URL are treated as one.
        return entry != null && entry instanceof MyBannerEntry && TextUtils.equals(entry.getTitle(), getTitle()) && TextUtils.equals(((MyBannerEntry) entry).getImgUrl(), getImgUrl());
    }
}
