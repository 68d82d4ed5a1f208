/*
 * Loads the warning list into Fragment1. The reply is decoded twice: Response.data is a JSON
 * string parsed into Records, and its records field is parsed into WarningInfo items. The list is
 * swapped in on the main dispatcher and the adapter is notified. A non-zero code, a null parse, a
 * failure or a cancellation leaves the list unchanged.
 */
package com.fenvelia.frame.detectstation

import android.util.Log

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Records
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.entity.WarningInfo
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

class Fragment1WarningsListener(var fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String?) {
        // Logs the raw reply at error level under the tag XXX.
        Log.e("XXX", "result ${result}")
        val response = JSON.parseObject(result, Response::class.java)

        if (response.code == 0) {

            val records = JSON.parseObject(response.data, Records::class.java)
            records?.let {
                val dates = JSON.parseArray(it.records, WarningInfo::class.java)
                // If either parse yields null, the list and adapter are left untouched.
                dates?.let {

                    fragment.launch(Dispatchers.Main) {
                        // Clearing before addAll makes the list hold only the latest reply, never
                        // an accumulation of earlier ones.
                        fragment.warningDates.clear()
                        fragment.warningDates.addAll(dates)
                        fragment.warningAdapter?.notifyDataSetChanged()

                        // Placeholder entry when the list is empty
                        if (fragment.warningDates.size == 0) {
                            val info = WarningInfo()
                            // The type of -1 marks the entry as the empty-list placeholder, not a
                            // real warning.
                            info.type = -1
                            fragment.warningDates.add(info)
                        }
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
