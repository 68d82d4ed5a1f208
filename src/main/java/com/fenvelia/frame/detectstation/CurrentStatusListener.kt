/*
 * Syncs local state with the server's current status. On code 0 it parses the nested data string
 * into a StatusSet. Then, on the main dispatcher, it stores the WORKING and RUNNING flags and
 * refreshes both the work and run state of the fragment. Any non-zero code is ignored without
 * feedback, and cancellation and failure do nothing.
 */
package com.fenvelia.frame.detectstation

import android.util.Log

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.entity.StatusSet
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

internal class CurrentStatusListener(val fragment: Fragment1) : RequestCallback {
    override fun onCancelled(cex: Callback.CancelledException?) {

    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {

    }

    override fun onSuccess(result: String?) {
        val resp = JSON.parseObject(result, Response::class.java)

        Log.e("XXX", "currentStatusListener result $result")

        if (resp.code == 0) {
            val set = JSON.parseObject(resp.data, StatusSet::class.java)

            Log.e("XXX", "checkinStatus " + set.checkinStatus)
            Log.e("XXX", "patrolStatus " + set.patrolStatus)

            fragment.launch(Dispatchers.Main) {
                fragment.context?.let {
                    // A status of 0 maps to true. For example, checkinStatus 0 and patrolStatus 1
                    // store WORKING true and RUNNING false.
                    Utils.setXmlBooleanValue(it, Param.WORKING, Param.WORKING, set.checkinStatus == 0)
                    Utils.setXmlBooleanValue(it, Param.RUNNING, Param.RUNNING, set.patrolStatus == 0)
                    Log.e("XXX", "WORKING " + Utils.getBooleanValueFromXml(it, Param.WORKING, Param.WORKING))
                    Log.e("XXX", "RUNNING " + Utils.getBooleanValueFromXml(it, Param.RUNNING, Param.RUNNING))

                    // Both refreshes run only after both flags are written, and only when a
                    // context exists.
                    fragment.checkWorkStatus()
                    fragment.resetRunStatus()
                }

            }


        }
    }
}
