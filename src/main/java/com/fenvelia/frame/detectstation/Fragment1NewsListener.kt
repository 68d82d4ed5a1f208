/*
 * Loads the news list for Fragment1. The reply's data is itself JSON for a Records wrapper, and
 * that wrapper's records field is parsed a third time into NewsInfo items. On the main thread, the
 * fragment's newsDates list is replaced and the adapter is told to redraw. A nonzero code, a null
 * wrapper or a null list leaves the current list as it was.
 */
package com.fenvelia.frame.detectstation

import android.util.Log
import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.NewsInfo
import com.fenvelia.frame.detectstation.entity.Records
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.http.impl.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xutils.common.Callback

class Fragment1NewsListener(private val fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String?) {
        val response = JSON.parseObject(result, Response::class.java)
        Log.e("XXX", "newsListener " + result)
        if (response.code == 0) {
            val records = JSON.parseObject(response.data, Records::class.java)
            records?.let {
                val newsDates = JSON.parseArray(records.records, NewsInfo::class.java)
                newsDates?.let {
                    fragment.launch(Dispatchers.Main) {
                        // Clearing before addAll makes a reload replace the entries instead of
                        // appending duplicates. The list change and notifyDataSetChanged run
                        // together on the main thread.
                        fragment.newsDates.clear()
                        fragment.newsDates.addAll(newsDates)
                        Log.e("XXX", "size " + fragment.newsDates.size)
                        // newsAdapter may not exist yet; the list still updates, and the adapter
                        // shows it once it is attached.
                        fragment.newsAdapter?.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {
    }

    override fun onCancelled(cex: Callback.CancelledException?) {
    }
}
