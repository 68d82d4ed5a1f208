/*
 * Handles the banner-list reply for Fragment1. The body is parsed as a Response; on code 0 its
 * data string is parsed again as an array of strings and handed to fillBanner. Any other code
 * shows a network-error toast, and both paths run on the main thread.
 */
package com.fenvelia.frame.detectstation

import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.http.impl.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xutils.common.Callback

class Fragment1FillBannerListener(private val fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String) {
        val response = JSON.parseObject(result, Response::class.java)
        if (response.code == 0) {
            val allBanners = JSON.parseArray(response.data, String::class.java)
            // allBanners can be null, as the safe call here shows, and it is passed to fillBanner
            // unchanged.
            Log.e("XXX", "allBanners " + allBanners?.size)
            // Banner views are touched only inside this Dispatchers.Main launch in the fragment's
            // scope.
            fragment.launch(Dispatchers.Main) {
                fillBanner(fragment, allBanners)
            }
        } else {
            fragment.launch(Dispatchers.Main) {
                Toast.makeText(fragment.context, R.string.error_net, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onfailed(ex: Throwable, isOnCallback: Boolean) {

    }

    override fun onCancelled(cex: Callback.CancelledException) {
    }
}
