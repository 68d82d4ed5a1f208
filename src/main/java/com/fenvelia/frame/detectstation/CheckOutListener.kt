/*
 * Handles the server reply to a check-out request in the same way as check-in: codes 0 and 10901
 * store the working flag as false and refresh the work status on the main dispatcher, and 10901
 * also shows its message. Any other code shows the message and stops. Code 10906 also opens a
 * confirm dialog whose OK button sends a stop-work-and-location request, and the fragment's
 * stopWorkAndRunListener handles that reply.
 */
package com.fenvelia.frame.detectstation

import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.entity.TipInfo
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.frame.detectstation.view.ConfirmDialog
import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

internal class CheckOutListener(val fragment: Fragment1) : RequestCallback {
    override fun onCancelled(cex: Callback.CancelledException?) {

    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {

    }

    override fun onSuccess(result: String?) {
        val resp = JSON.parseObject(result, Response::class.java)

        Log.e("XXX", "checkOutListener code " + resp.code)

        if (resp.code != 0 && resp.code != 10901) {
            Toast.makeText(
                fragment.context,
                resp.message, Toast.LENGTH_SHORT
            ).show()

            Log.e("XXX", "resp.code " + resp.code)

            // Only this failure code gets a follow-up: 10906 shows the toast and then the dialog,
            // while 10907 just toasts and returns.
            if (resp.code == 10906) {
                val tipInfo = TipInfo()
                tipInfo.content = fragment.getString(R.string.not_stop_run_yet)
                tipInfo.btn = fragment.getString(R.string.stop_work_and_run)

                val tipDialog = ConfirmDialog(fragment.context, tipInfo)
                tipDialog.setOnDismisListener(object : ConfirmDialog.OnDismisListener {
                    override fun onOkClicked() {
                        // The reply to this request goes to the fragment's listener, not back into
                        // this class.
                        HttpUtils.stopWorkAndLocation(fragment.stopWorkAndRunListener)
                    }

                    // Dismissing without OK sends no request and leaves the stored working flag
                    // unchanged.
                    override fun onDismised() {
                    }
                })
                tipDialog.show()
            }

            return
        }

        fragment.launch(Dispatchers.Main) {
            fragment.context?.let {
                // Writes false under the same key that check-in sets to true.
                Utils.setXmlBooleanValue(
                    it,
                    Param.WORKING, Param.WORKING, false
                )
            }

            fragment.checkWorkStatus()

            if (resp.code == 10901)
                Toast.makeText(
                    fragment.context,
                    resp.message, Toast.LENGTH_SHORT
                ).show()
        }


    }
}
