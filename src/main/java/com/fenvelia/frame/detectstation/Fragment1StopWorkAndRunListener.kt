/*
 * Handles the server reply to a stop-work request for Fragment1. The reply is parsed as a
 * Response. A code of 0 runs the local stop on the main dispatcher through the fragment's
 * coroutine scope: it stops WorkService, clears the stored WORKING flag and re-checks the work
 * status. Any other code shows the server message, while failure and cancellation do nothing.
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

class Fragment1StopWorkAndRunListener(var fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String?) {

        val response = JSON.parseObject(result, Response::class.java)

        if (response.code == 0) {
            fragment.launch(Dispatchers.Main) {
                // Nothing happens if the fragment has lost its context by the time the coroutine
                // runs.
                fragment.context?.let {
                    it.stopService(Intent(it, WorkService::class.java))
                    // The flag is cleared before checkWorkStatus so the check reads the stopped
                    // state.
                    Utils.setXmlBooleanValue(it, Param.WORKING, Param.WORKING, false)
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
