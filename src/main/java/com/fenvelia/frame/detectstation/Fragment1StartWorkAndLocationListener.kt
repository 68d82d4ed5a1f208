/*
 * Handles the reply to the combined start-work-and-run request offered after code 10905. On code 0
 * it starts WorkService, stores WORKING as true in preferences and has the fragment re-check its
 * work status. All of this runs on the main thread. Any other code shows the server's message.
 */
package com.fenvelia.frame.detectstation

import android.content.Intent
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.http.impl.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xutils.common.Callback

class Fragment1StartWorkAndLocationListener(private val fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String?) {
        val response = JSON.parseObject(result, Response::class.java)
        if (response.code == 0) {
            fragment.launch(Dispatchers.Main) {
                fragment.context?.let {
                    val service = Intent(it, WorkService::class.java)
                    it.startService(service)
                    // The flag is saved before checkWorkStatus is called. All three steps are
                    // skipped if the fragment has lost its context.
                    Utils.setXmlBooleanValue(it, Param.WORKING, Param.WORKING, true)
                    fragment.checkWorkStatus()
                }
            }
        } else {
            Toast.makeText(fragment.context, response.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {
    }

    override fun onCancelled(cex: Callback.CancelledException?) {
    }
}
