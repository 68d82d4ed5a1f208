/*
 * Fragment3 shows an account and settings page built from rows that share one item layout. Its
 * click handlers open web pages or the login screen, or show a quit dialog whose OK result goes to
 * Fragment3LogoutListener. freshLogoutView mirrors App's login state into the header and account
 * row. It runs when the page becomes visible, once after setup, and whenever a matching local
 * broadcast arrives. The MainScope is the scope the logout listener launches into and is cancelled
 * in onDestroy, while the broadcast receiver is unregistered in onDestroyView.
 */
package com.fenvelia.frame.detectstation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvelia.frame.detectstation.login.LoginActivity
import com.fenvelia.frame.detectstation.view.QuitWithReasonDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class Fragment3 : BaseFragment(), CoroutineScope by MainScope() {

    /**
     * One listener is created per fragment and reused by every quit dialog this page shows.
     */
    private var logoutListener = Fragment3LogoutListener(this)
    /**
     * Kept so onDestroyView can unregister the same instance that was registered.
     */
    private var receiver: BroadcastReceiver? = null
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // freshLogoutView calls requireView, so this refresh needs the fragment's view to already
        // exist.
        if (isVisibleToUser) {
            freshLogoutView()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A view is inflated only while a context is attached; without one this returns null.
        return context?.let { inflater.inflate(R.layout.frame_3_layout, container, false) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each row reuses the same child ids, so each child is found inside its row first, for
        // example iv_tag under item_logout and then under item_priv.
        requireView().findViewById<View>(R.id.item_logout).findViewById<ImageView>(R.id.iv_tag)
            .setImageResource(R.mipmap.iv_logout)
        requireView().findViewById<View>(R.id.item_logout).findViewById<TextView>(R.id.tv_item_name)
            .setText(R.string.logout)

        requireView().findViewById<View>(R.id.item_user_pro).findViewById<ImageView>(R.id.iv_tag)
            .setImageResource(R.mipmap.iv_user_pro)
        requireView().findViewById<View>(R.id.item_user_pro)
            .findViewById<TextView>(R.id.tv_item_name)
            .setText(R.string.user_prot)

        requireView().findViewById<View>(R.id.item_priv).findViewById<ImageView>(R.id.iv_tag)
            .setImageResource(R.mipmap.iv_priv)
        requireView().findViewById<View>(R.id.item_priv)
            .findViewById<TextView>(R.id.tv_item_name)
            .setText(R.string.user_priv)

        requireView().findViewById<View>(R.id.item_about_system)
            .findViewById<ImageView>(R.id.iv_tag)
            .setImageResource(R.mipmap.iv_about)
        requireView().findViewById<View>(R.id.item_about_system)
            .findViewById<TextView>(R.id.tv_item_name)
            .setText(R.string.about_system)

        requireView().findViewById<View>(R.id.item_account)
            .findViewById<ImageView>(R.id.iv_tag)
            .setImageResource(R.mipmap.iv_account)
        // The account row uses tv_item_account_name instead of tv_item_name, keeping tv_account
        // free for the account text.
        requireView().findViewById<View>(R.id.item_account)
            .findViewById<TextView>(R.id.tv_item_account_name)
            .setText(R.string.current_account)


        requireView().findViewById<View>(R.id.item_logout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // When isLogined is null, the click does nothing at all: no dialog and no toast.
                App.getApp().isLogined?.let {
                    if (it) {
                        // The reason typed in the dialog reaches
                        // Fragment3LogoutListener.onOkClicked, which performs the logout.
                        val quitDialog = QuitWithReasonDialog(context, 1)
                        quitDialog.setOnDismisListener(logoutListener)
                        quitDialog.show()
                    } else {
                        Toast.makeText(context, R.string.login_yet, Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
        requireView().findViewById<View>(R.id.item_about_system)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The three web rows differ only in the Param URL constant passed to
                    // WebActivity.
                    WebActivity.startWebWithUrl(context, Param.ABOUT_SYSTEM)
                }
            })
        requireView().findViewById<View>(R.id.item_priv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    WebActivity.startWebWithUrl(context, Param.USER_PRIVACY_POLICIES)
                }
            })
        requireView().findViewById<View>(R.id.item_user_pro)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    WebActivity.startWebWithUrl(context, Param.USER_POLICIES)
                }
            })

        requireView().findViewById<View>(R.id.item_account)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The login screen opens only when isLogined is false; when it is true or
                    // null, the click is ignored.
                    App.getApp().isLogined?.let {
                        if (!it) {
                            val intent = Intent(context, LoginActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            })

        // Fills the views at once, without waiting for setUserVisibleHint or a broadcast.
        freshLogoutView()

        // The receiver is registered after the first refresh and unregistered with the view.
        registBrodcast()
    }

    private fun registBrodcast() {
        // The context is forced non-null here, so this must run while the fragment is attached.
        var broadcastManager = LocalBroadcastManager.getInstance(context!!)
        var intentFilter = IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        broadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // getIntExtra defaults to 0, so an intent without EXTRA_REFRESH also refreshes;
                // any non-zero value is ignored, and a null intent gives null and is skipped.
                var type = intent?.getIntExtra(Param.EXTRA_REFRESH, 0)
                if (type != null && type == 0) {
                    freshLogoutView()
                }
            }
        }.also { receiver = it }, intentFilter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters on view teardown, since the receiver's callback touches views through
        // requireView.
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Public so the logout listener and the broadcast receiver can call it. When logged in, it
     * shows the user's name, its first character and the account. When logged out, it clears the
     * name and initial and shows not_login. When isLogined is null, nothing is changed.
     */
    public fun freshLogoutView() {

        App.getApp().isLogined?.let {
            if (it) {
                requireView().findViewById<TextView>(R.id.tv_nick)
                    .setText(App.getApp().userInfo?.name)
                // If userInfo or its name is null, account_tip keeps whatever text it had before.
                App.getApp().userInfo?.let { user ->
                    user.name?.let { name ->
                        requireView().findViewById<TextView>(R.id.account_tip)
                            .setText(
                                if (name.length > 0) {
                                    // Takes only the first character, for example "Lee" becomes
                                    // "L"; an empty name gives an empty string.
                                    name.subSequence(0, 1)
                                } else {
                                    ""
                                }
                            )
                    }
                }

                requireView().findViewById<View>(R.id.item_account)
                    .findViewById<TextView>(R.id.tv_account)
                    .setText(App.getApp().userInfo?.account)
            } else {
                requireView().findViewById<TextView>(R.id.tv_nick).setText("")
                requireView().findViewById<TextView>(R.id.account_tip).setText("")
                requireView().findViewById<View>(R.id.item_account)
                    .findViewById<TextView>(R.id.tv_account)
                    .setText(R.string.not_login)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling the scope also drops any coroutine the logout listener launched through this
        // fragment.
        cancel()
    }

}
