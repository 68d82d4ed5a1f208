/*
 * Handles the reply to HttpUtils.startLocation, which the start dialog in Fragment1ClickListener
 * sends. Codes 0 and 10904 both start WorkService on the main thread, and 10904 also shows the
 * server message. Any other code shows the message. Code 10905 also offers a dialog whose button
 * sends HttpUtils.startWorkAndLocation, and the fragment's startWorkAndLocationListener receives
 * that reply.
 */
package com.fenvelia.frame.detectstation

import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.entity.TipInfo
import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.frame.detectstation.view.ConfirmDialog
import com.fenvelia.http.impl.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xutils.common.Callback

class Fragment1StartLocationListener(private val fragment: Fragment1) : RequestCallback {
    override fun onSuccess(result: String?) {
        val response = JSON.parseObject(result, Response::class.java)
        Log.e("XXX", "startLocationListener code " + response.code)
        // For example, code 10904 enters this branch, starts the service and then toasts its
        // message. Code 10905 falls through to the else branch.
        if (response.code == 0 || response.code == 10904) {
            fragment.launch(Dispatchers.Main) {
                fragment.context?.let {
                    // The service starts only while the fragment still has a context. The 10904
                    // toast below runs either way.
                    val service = Intent(it, WorkService::class.java)
                    it.startService(service)
                }
                if (response.code == 10904) {
                    Toast.makeText(fragment.context, response.message, Toast.LENGTH_SHORT).show()
                }

            }
        } else {
            Toast.makeText(fragment.context, response.message, Toast.LENGTH_SHORT).show()
            // 10905: not at work yet, offer to start work together with the run
            if (response.code == 10905) {
                val tip = TipInfo()
                tip.content = fragment.getString(R.string.not_work_yet)
                // The button label is replaced so that it names the combined start-work-and-run
                // action.
                tip.btn = fragment.getString(R.string.start_work_and_run)
                val dialog = ConfirmDialog(fragment.context, tip)
                dialog.setOnDismisListener(object : ConfirmDialog.OnDismisListener {
                    override fun onOkClicked() {
                        HttpUtils.startWorkAndLocation(fragment.startWorkAndLocationListener)
                    }

                    override fun onDismised() {
                    }

                })
                dialog.show()
            }
        }
    }

    override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {
    }

    override fun onCancelled(cex: Callback.CancelledException?) {
    }

}
