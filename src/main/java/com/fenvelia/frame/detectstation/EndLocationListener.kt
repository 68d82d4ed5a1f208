/*
 * Handles the reply to an end-location request: codes 0 and 10902 stop WorkService on the main
 * dispatcher, and 10902 also shows the server message. Any other code only shows the message and
 * returns, so the service keeps running. Unlike the check-in and check-out listeners, it writes no
 * stored flag and asks for no status refresh.
 */
package com.fenvelia.frame.detectstation

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

internal class EndLocationListener(val fragment: Fragment1) : RequestCallback {
    override fun onCancelled(cex: Callback.CancelledException?) {

    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {

    }

    override fun onSuccess(result: String?) {
        val resp = JSON.parseObject(result, Response::class.java)

        Log.e("XXX", "endLocationListener code " + resp.code)

        // For example, code 10902 passes here, the service is stopped, and then its message is
        // toasted.
        if (resp.code != 0 && resp.code != 10902) {
            Toast.makeText(
                fragment.context,
                resp.message, Toast.LENGTH_SHORT
            )
                .show()

            return
        }

        fragment.launch(Dispatchers.Main) {
            // Both skipped when the fragment is detached, since context is then null.
            fragment.context?.stopService(Intent(fragment.context, WorkService::class.java))

            if (resp.code == 10902) {
                fragment.context?.let {
                    Toast.makeText(
                        it,
                        resp.message, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    }
}
