/*
 * Base for the app's screens: it applies the translucent status bar style and lets any screen show
 * a dialog asking the user to turn on location. Each instance registers its own local broadcast
 * receiver in onCreate and drops it in onDestroy. Command 6 shows the dialog in the resumed
 * screen, or, when none is resumed, a static flag postpones it to the next onResume of any
 * subclass. The dialog buttons either open the system location settings or send command 5 back out
 * as a broadcast.
 */
package com.fenvelia.frame.detectstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvelia.frame.detectstation.utils.StatusBarUtil;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.frame.detectstation.view.NeedGPSConfirmDialog;

public class BaseActivity extends AppCompatActivity {

    public TextView title;
    private NeedGPSConfirmDialog needGPSConfirmDialog = null;
    /**
     * True only between this instance's onResume and onPause, so the receiver can tell whether
     * this particular screen is the one in front.
     */
    private volatile boolean isShown = false;
    /** Whether any BaseActivity is resumed now. */
    private static volatile boolean anyShown = false;
    private BroadcastReceiver receiver;
    /**
     * Static and shared by all subclasses, so a dialog postponed while the app was in the
     * background is shown by whichever screen resumes first.
     */
    public static boolean needShowedDlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBar();

        if (needGPSConfirmDialog == null) {
            needGPSConfirmDialog = new NeedGPSConfirmDialog(this);
        }

        needGPSConfirmDialog.setOnDismisListener(dlgListener);

        registBrodcast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShown = true;
        anyShown = true;
        // The flag is cleared right after this check, so a postponed dialog is shown once, by one
        // screen only.
        if (needShowedDlg) {
            needGPSConfirmDialog.show();
        }
        needShowedDlg = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing anyShown here works during a screen switch because the old screen pauses before
        // the new one resumes, so the flag is false only while no screen is in front.
        isShown = false;
        anyShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; without it the receiver would keep a reference to
        // the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Each live BaseActivity has its own receiver on the same action, so a single broadcast
     * reaches every screen in the back stack; the isShown check keeps the dialog from opening in
     * more than one of them.
     */
    private void registBrodcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        broadcastManager.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int cmd = intent.getIntExtra(Param.Companion.getEXTRA_REFRESH(), 0);

                Log.e("XXX", "activity recv cmd " + cmd);

                // Command 6 shows the dialog right away when this screen is in front and the
                // dialog is not already open; when no screen is in front, it is postponed until
                // the next resume.
                if (cmd == 6 && !needGPSConfirmDialog.isShowing() && isShown) {
                    needGPSConfirmDialog.show();
                }
                else if (cmd == 6 && !needGPSConfirmDialog.isShowing() && !anyShown) {
                    needShowedDlg = true;
                }
            }
        }, intentFilter);

    }

    /**
     * Dark status bar icons are requested first; the semi-transparent fallback colour is used only
     * when that request reports failure.
     */
    private void initBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置透明状态栏
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Same listener for every screen, so the buttons behave the same wherever the dialog appears.
     */
    private NeedGPSConfirmDialog.OnDismisListener dlgListener = new NeedGPSConfirmDialog.OnDismisListener() {
        @Override
        public void onOkClicked() {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        @Override
        public void onOffWorkClicked() {
            // Sends command 5 through the app context rather than the activity, so the broadcast
            // goes out even if this screen is finishing.
            Utils.Companion.sendRefreshBroadcastValue(App.getApp(), 5);
        }

        @Override
        public void onDismised() {

        }
    };
}
