/*
 * Loads the given strings into the fragment's banner view; a null list leaves the banner
 * unchanged.
 */
package com.fenvelia.frame.detectstation

import com.kelin.banner.view.BannerView

fun fillBanner(fragment: Fragment1, allBanners: List<String>?) {
    allBanners?.let {
        fragment.view!!.findViewById<BannerView>(R.id.vp_view_pager)?.let {
            it.setEntries(fragment.getBannerEntrys(allBanners))
        }
    }

}
