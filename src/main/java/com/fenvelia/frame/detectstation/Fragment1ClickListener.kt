/*
 * Handles taps on Fragment1's run control: it first requires a login and granted permissions, then
 * either ends or starts a location run. The RUNNING flag in stored preferences decides which. When
 * it is true, a reason dialog passes the entered reason to HttpUtils.endLocation. Otherwise a
 * confirm dialog calls HttpUtils.startLocation. Server replies go to listeners held by the
 * fragment, so this class only decides which request to send.
 */
package com.fenvelia.frame.detectstation

import android.content.Intent
import android.view.View
import com.fenvelia.frame.detectstation.entity.TipInfo
import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.frame.detectstation.login.LoginActivity
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.frame.detectstation.view.ConfirmDialog
import com.fenvelia.frame.detectstation.view.QuitWithReasonDialog

class Fragment1ClickListener(private val fragment: Fragment1) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If the user is not logged in, the tap opens the login screen and returns, so no request
        // is sent without a session.
        if (!App.getApp().isLogined) {
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            return
        }
        // When initPermissions returns false, the tap ends with no dialog shown.
        if (!fragment.initPermissions()) {
            return
        }
        // If the fragment has no context, the running check is skipped and the start dialog below
        // is shown.
        fragment.context?.let {
            val status = Utils.getBooleanValueFromXml(it, Param.RUNNING, Param.RUNNING)
            if (status) {
                val dialog = QuitWithReasonDialog(fragment.context, 0)
                dialog.setOnDismisListener(object : QuitWithReasonDialog.OnDismisListener {
                    override fun onOkClicked(reason: String?) {
                        HttpUtils.endLocation(reason, fragment.endLocationListener)
                    }

                    override fun onDismised() {
                    }

                })
                dialog.show()
                // This return keeps a running session from also showing the start dialog.
                return
            }
        }
        val tip = TipInfo()
        tip.content = fragment.getString(R.string.sure_start_run)
        val dialog = ConfirmDialog(fragment.context, tip)
        dialog.setOnDismisListener(object : ConfirmDialog.OnDismisListener {
            override fun onOkClicked() {
                HttpUtils.startLocation(fragment.startLocationListener)
            }

            override fun onDismised() {
            }

        })
        dialog.show()
    }

}
