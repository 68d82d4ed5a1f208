/*
 * Handles the server reply to a check-in request: it parses the JSON into a Response, shows the
 * server message and stops for any code other than 0 or 10903, and otherwise stores the working
 * flag as true and refreshes the fragment's work status on the main dispatcher. Code 10903 takes
 * the success path but also shows its message.
 */
package com.fenvelia.frame.detectstation

import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

internal class CheckInListener(val fragment: Fragment1) : RequestCallback {
    override fun onCancelled(cex: Callback.CancelledException?) {

    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {

    }

    override fun onSuccess(result: String?) {
        val resp = JSON.parseObject(result, Response::class.java)

        Log.e("XXX", "checkInListener code " + resp.code)

        // For example, code 10903 passes this check and is toasted after the flag update, while
        // code 5 is toasted here and returns without touching stored state.
        if (resp.code != 0 && resp.code != 10903) {
            Toast.makeText(
                fragment.context,
                resp.message, Toast.LENGTH_SHORT
            )
                .show()
            return
        }

        fragment.launch(Dispatchers.Main) {
            // Skipped when the fragment is detached, since context is then null.
            fragment.context?.let { Utils.setXmlBooleanValue(it, Param.WORKING, Param.WORKING, true) }
            fragment.checkWorkStatus()

            if (resp.code == 10903)
                Toast.makeText(
                    fragment.context,
                    resp.message, Toast.LENGTH_SHORT
                ).show()
        }
    }
}
