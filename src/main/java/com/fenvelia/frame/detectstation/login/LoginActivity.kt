/*
 * Runs the sign-in screen: account and password fields, a password visibility toggle, an agreement
 * checkbox, and a consent sentence whose two linked phrases open policy pages. All four clickable
 * views share one listener, which tells them apart by comparing the clicked view with each
 * looked-up view. A login tap is refused until the agreement flag is set. Otherwise the
 * credentials go to HttpUtils.login, and on success the callback saves the returned user data,
 * sends refresh broadcasts with 0 and 3, opens MainActivity and finishes.
 */
package com.fenvelia.frame.detectstation.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.fenvelia.frame.detectstation.BaseActivity
import com.fenvelia.frame.detectstation.MainActivity
import com.fenvelia.frame.detectstation.Param
import com.fenvelia.frame.detectstation.R
import com.fenvelia.frame.detectstation.WebActivity
import com.fenvelia.frame.detectstation.entity.Response
import com.fenvelia.frame.detectstation.http.HttpUtils
import com.fenvelia.frame.detectstation.utils.Utils
import com.fenvelia.http.impl.RequestCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.xutils.common.Callback

/**
 * Delegating CoroutineScope to MainScope lets the HTTP callback call launch directly; onDestroy
 * cancels the scope, which drops any launch still pending.
 */
class LoginActivity : BaseActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_layout)
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initView() {
        // formateText ends by calling setBtnStatus, so the checkbox icons match the unchecked
        // start state, and setSeeStatus masks the password because canSee starts false.
        formateText()
        setSeeStatus()
        findViewById<TextView>(R.id.login_btn).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.block_btn).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_see).setOnClickListener(onClickListener)
    }

    private fun login(account: String, pwd: String) {
        HttpUtils.login(account, pwd, object : RequestCallback {
            override fun onSuccess(json: String?) {
                var resp = JSON.parseObject(json, Response::class.java)
                // A code of 0 means success; any other code only shows resp.message as a toast and
                // leaves the form as it is.
                if (resp.code == 0) {
                    launch(Dispatchers.Main) {
                        // The user data is stored before MainActivity starts, so the refresh
                        // broadcasts and the next screen run after the save.
                        Utils.setXmlStringValue(
                            this@LoginActivity, Param.USER_INFO,
                            Param.USER_INFO, resp.data
                        )
                        Log.e("XXX", "resp token received")
                        Utils.sendRefreshBroadcastValue(this@LoginActivity, 0)
                        Utils.sendRefreshBroadcastValue(this@LoginActivity, 3)
                        val intent = Intent(
                            this@LoginActivity,
                            MainActivity::class.java
                        )
                        startActivity(intent)
                        // Finishing removes the login screen from the back stack, so back from
                        // MainActivity does not return here.
                        finish()
                    }
                } else {
                    launch(Dispatchers.Main) {
                        Toast.makeText(
                            this@LoginActivity, resp.message, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // A cancelled request changes nothing on screen.
            override fun onCancelled(cex: Callback.CancelledException?) {

            }

            override fun onfailed(throwable: Throwable?, isOnCallback: Boolean) {
                Toast.makeText(this@LoginActivity, R.string.error_net, Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and simply closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    private fun formateText() {
        var startStr = resources.getString(R.string.login_so)
        var userStr = resources.getString(R.string.user_pro)
        var andStr = resources.getString(R.string.and)
        var priStr = resources.getString(R.string.priv)
        // Span offsets come from the piece lengths. If startStr has 10 chars, userStr 4, andStr 1
        // and priStr 4, str is 19 long; the first link covers 10 to 14 and the second 15 to 19,
        // end exclusive.
        var str = startStr + userStr + andStr + priStr
        var spannableStr = SpannableStringBuilder(str)
        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.startWebWithUrl(this@LoginActivity, Param.USER_POLICIES)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Links are drawn in the app's blue with no underline instead of the default link
                // style.
                ds.color = resources.getColor(R.color.blue_2773FF)
                ds.isUnderlineText = false
            }
        }, startStr.length, startStr.length + userStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.startWebWithUrl(this@LoginActivity, Param.USER_PRIVACY_POLICIES)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.blue_2773FF)
                ds.isUnderlineText = false
            }
        }, startStr.length + userStr.length + andStr.length, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        findViewById<TextView>(R.id.argree_tip).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.argree_tip).text = spannableStr
        setBtnStatus()
    }

    private val onClickListener = View.OnClickListener {
        // Each branch looks its view up again and compares it with the clicked view; clicks from
        // any other view fall through and do nothing.
        if (it == findViewById<TextView>(R.id.login_btn)) {
            // checked starts false, so the first login tap shows the agree-first toast until
            // block_btn is tapped.
            if (!checked) {
                Toast.makeText(this@LoginActivity, R.string.agree_first, Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }

            // Field text is sent as typed, empty or not; no trimming or checks happen here.
            var account = findViewById<EditText>(R.id.editText2).text.toString()
            var pwd = findViewById<EditText>(R.id.editText3).text.toString()
            login(account, pwd)
        } else if (it == findViewById<ImageView>(R.id.block_btn)) {
            checked = !checked
            setBtnStatus()
        } else if (it == findViewById<ImageView>(R.id.iv_close) ){
            finish()
        }else if (it == findViewById<ImageView>(R.id.iv_see) ){
            canSee = !canSee
            setSeeStatus()
        }
    }
    /**
     * The two icons sit in the same place and exactly one is visible; INVISIBLE keeps the hidden
     * one's layout space.
     */
    private fun setBtnStatus(){
        if(checked){
            findViewById<ImageView>(R.id.block_start).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.block_start_un).visibility = View.INVISIBLE
        }else{
            findViewById<ImageView>(R.id.block_start).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.block_start_un).visibility = View.VISIBLE

        }
    }

    private fun setSeeStatus(){
        if(canSee){
            // Password variation without an input class, so the text is shown in plain form
            findViewById<EditText>(R.id.editText3).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<ImageView>(R.id.iv_see).setImageResource(R.mipmap.pwd_see)

        }else{
            // Combining the text class with the password variation masks the typed characters.
            findViewById<EditText>(R.id.editText3).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            findViewById<ImageView>(R.id.iv_see).setImageResource(R.mipmap.pwd_no_see)

        }
    }

    private val keyListener = DialogInterface.OnKeyListener { _, i, _ ->
        return@OnKeyListener if (i == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            false
        }
    }

    /**
     * Agreement flag toggled by block_btn and read before each login.
     */
    @Volatile
    private var checked = false

    /**
     * Password visibility flag toggled by iv_see; false keeps the field masked.
     */
    @Volatile
    private var canSee = false
}
