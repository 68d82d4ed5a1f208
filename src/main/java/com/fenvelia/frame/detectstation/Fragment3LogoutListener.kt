/*
 * Receives the quit dialog's callbacks for Fragment3. On OK, it sends a logout request with the
 * app token and the entered reason. On a successful reply it stops WorkService, ends the App
 * session and refreshes the fragment, all on the main dispatcher. A failure shows a network error
 * toast, while dismissal and cancellation do nothing.
 */
package com.fenvelia.frame.detectstation

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.frame.detectstation.view.QuitWithReasonDialog
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xutils.common.Callback

class Fragment3LogoutListener(var fragment: Fragment3) :
    QuitWithReasonDialog.OnDismisListener {
    override fun onDismised() {
    }

    override fun onOkClicked(reason: String?) {
        HttpUtils.logout(App.getApp().token, reason, object : RequestCallback {
            override fun onSuccess(
                result: String?
            ) {
                Log.e("XXX", "------- var ${result}")
                // The reply body is only logged and never checked, so any successful response logs
                // the user out locally.
                fragment.launch(Dispatchers.Main) {
                    fragment.context?.let {
                        it.stopService(Intent(it, WorkService::class.java))
                    }
                    // Logout comes before freshLogoutView because that method reads App's login
                    // state to choose what to show.
                    App.getApp().logout()
                    fragment.freshLogoutView()
                }
            }

            override fun onfailed(ex: Throwable?, isOnCallback: Boolean) {
                // The toast is shown only while the fragment still has a context.
                fragment.context?.let {
                    Toast.makeText(it, R.string.error_net, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
            }
        })
    }
}
