/*
 * Main screen: a three-tab pager with fixed fragments whose tab icons and labels are highlighted
 * to match the selected page. Building the view also starts a token refresh request whose
 * successful reply replaces the stored user JSON that App reads. The second tab is guarded:
 * without a login token it opens LoginActivity instead of switching pages. The activity's own
 * receiver turns command 7, the value Fragment2 sends when the web page reports an invalid token,
 * into a click on the first tab so the user leaves the guarded page. Back is intercepted so the
 * task moves to the background instead of the activity finishing.
 */
package com.fenvelia.frame.detectstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.fenvelia.frame.detectstation.entity.Response;
import com.fenvelia.frame.detectstation.http.HttpUtils;
import com.fenvelia.frame.detectstation.login.LoginActivity;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.frame.detectstation.view.CustomViewPager;
import com.fenvelia.http.impl.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class MainActivity extends BaseActivity  {

    private RelativeLayout mBtn1;
    private RelativeLayout mBtn2;
    private RelativeLayout mBtn3;

    private ImageView mBtn1Background;
    private ImageView mBtn2Background;
    private ImageView mBtn3Background;

    private TextView  mBtnT1;
    private TextView  mBtnT2;
    private TextView  mBtnT3;

    private CustomViewPager mViewpager;

    private Fragment1 mPage1;
    private Fragment2 mPage2;
    private Fragment3 mPage3;

    private PageAdapter mAdapter;
    private List<Fragment> mPageList = new ArrayList<>();
    /**
     * Separate from BaseActivity's private receiver, so this screen listens through two receivers
     * and each one is unregistered in its own onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("XXX", "version name 1.0.33");
        Log.e("XXX", "version code 33");

        initInterfaceView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With false, the task is moved back only when this activity is the task root; the
            // activity is kept, not finished, and its fragments survive.
            moveTaskToBack(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void initInterfaceView() {
        setContentView(R.layout.main_layout);
        mViewpager = findViewById(R.id.layout_page);
        mBtn1      = findViewById(R.id.btn_1);
        mBtn2      = findViewById(R.id.btn_2);
        mBtn3      = findViewById(R.id.btn_3);

        mBtnT1     = findViewById(R.id.tv1);
        mBtnT2     = findViewById(R.id.tv2);
        mBtnT3     = findViewById(R.id.tv3);

        mBtn1Background = findViewById(R.id.imageView1);
        mBtn2Background = findViewById(R.id.imageView2);
        mBtn3Background = findViewById(R.id.imageView3);

        mPage1 = new Fragment1();
        mPage2 = new Fragment2();
        mPage3 = new Fragment3();

        mPageList.add(mPage1);
        mPageList.add(mPage2);
        mPageList.add(mPage3);
        // The order of this list fixes the page index used by the tab clicks and by
        // onPageSelected: 0, 1 and 2 map to the three fragments in that order.
        mAdapter = new PageAdapter(getSupportFragmentManager(), mPageList);
        mViewpager.setAdapter(mAdapter);
        // Swiping is off, so pages change only through the tab buttons and the command-7
        // broadcast, which lets the login check on tab 2 hold.
        mViewpager.setPagingEnabled(false);
        // A limit of 2 around any page covers all three, so every fragment stays created and
        // Fragment2's WebView keeps its state between tab switches.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setCurrentItem(0);
        mViewpager.setOnPageChangeListener(mPageChgListener);
        mBtnT1.setTextColor(getResources().getColor(R.color.main_txt_color));

        // The first tab is highlighted by hand because the page listener is attached after
        // setCurrentItem(0), so onPageSelected is not called for the first page.
        mBtn1Background.setImageResource(R.mipmap.tab_1_blue);
        mBtnT1.setTextColor(getResources().getColor(R.color.blue_2773FF));

        mBtn1.setOnClickListener(onClickListener);
        mBtn2.setOnClickListener(onClickListener);
        mBtn3.setOnClickListener(onClickListener);

        // Runs on every creation of this screen; only a reply with code 0 changes stored data, and
        // a failure only logs.
        HttpUtils.refreshToken(refreshToken);

        registBrodcast();
    }

    private RequestCallback refreshToken = new RequestCallback() {
        @Override
        public void onSuccess(String result) {
            Log.e("XXX", "xxx 1 " + result);
            Response resp = JSON.parseObject(result, Response.class);
            // The response's data is stored as the whole user JSON, which App.getUserInfo parses
            // on its next call, so the new token takes effect without a restart.
            if (resp.getCode() == 0) {
                Utils.Companion.setXmlStringValue(MainActivity.this, Param.Companion.getUSER_INFO(), Param.Companion.getUSER_INFO(), resp.getData());
            }
        }

        @Override
        public void onfailed(Throwable throwable, boolean b) {
            Log.e("XXX","xxx 2");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_1:
                    mViewpager.setCurrentItem(0);
                    break;
                case R.id.btn_2:
                    // Reads the stored token at click time; when it is empty the pager stays on
                    // its current page and LoginActivity is opened instead.
                    if (!App.getApp().isLogined()) {
                        Intent login = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(login);
                    } else {
                        mViewpager.setCurrentItem(1);
                    }
                    break;
                case R.id.btn_3:
                    mViewpager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChgListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // All three tabs are set to gray first, so exactly one tab is blue after each page
            // change.
            resetTabBtnBackground();
            switch (position) {
                case 0:
                    mBtn1Background.setImageResource(R.mipmap.tab_1_blue);
                    mBtnT1.setTextColor(getResources().getColor(R.color.blue_2773FF));
                    break;
                case 1:
                    mBtn2Background.setImageResource(R.mipmap.tab_2_blue);
                    mBtnT2.setTextColor(getResources().getColor(R.color.blue_2773FF));
                    break;
                case 2:
                    mBtn3Background.setImageResource(R.mipmap.tab_3_blue);
                    mBtnT3.setTextColor(getResources().getColor(R.color.blue_2773FF));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void resetTabBtnBackground() {
        mBtn1Background.setImageResource(R.mipmap.tab_1_gray);
        mBtn2Background.setImageResource(R.mipmap.tab_2_gray);
        mBtn3Background.setImageResource(R.mipmap.tab_3_gray);

        mBtnT1.setTextColor(getResources().getColor(R.color.gray_312D35));
        mBtnT2.setTextColor(getResources().getColor(R.color.gray_312D35));
        mBtnT3.setTextColor(getResources().getColor(R.color.gray_312D35));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is matched here; any denied entry stops at once, and a grant of
        // everything also leads to no further action.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
            } else {
                // An empty result array, which is what the system delivers when the request is
                // interrupted, gets a toast saying location permission was not obtained.
                Toast.makeText(this, "未获取定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void registBrodcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Registered once from initInterfaceView, so onCreate adds one receiver and onDestroy
        // removes it.
        broadcastManager.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int cmd = intent.getIntExtra(Param.Companion.getEXTRA_REFRESH(), 0);
                if (cmd == 7 && mBtn1 != null) { // 收到重新登录通知 token失效
                    // performClick runs the tab 1 branch of onClickListener, which moves the pager
                    // to page 0 and, through onPageSelected, updates the tab colours.
                    mBtn1.performClick();
                }
            }
        }, intentFilter);
    }
}
