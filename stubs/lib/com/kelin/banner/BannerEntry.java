// Stand-in for the banner library's BannerEntry, which no package registry serves: the members
// that the app's MyBannerEntry implements.
package com.kelin.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a BannerView.
 */
public interface BannerEntry<T> {

    View onCreateView(ViewGroup parent);

    CharSequence getTitle();

    CharSequence getSubTitle();

    T getValue();

    boolean same(BannerEntry entry);
}
