/*
 * Drives MainActivity under Robolectric against the local StationServer, which setUp resets before
 * each test. Each test gets the activity from StationSteps.startMain, which sets it up and then
 * runs the main looper so the requests made at start have answered. The tests then act on it by
 * clicking tab buttons, sending key events and refresh broadcasts, or calling the page WebView's
 * client directly. They read back the pager index, the tab label colours and the app's login
 * state. A test that needs a user logs in first through StationSteps.login, which stores the user
 * the server returns.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.login.LoginActivity;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.frame.detectstation.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main screen: its tabs, the back key, the device control page and the foreground listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Besides resetting the server data, this drops the LocalBroadcastManager singleton, so
        // receivers of screens from earlier tests cannot react to the refresh broadcasts sent
        // here.
        StationSteps.server();
    }

    private static CustomViewPager pager(MainActivity activity) {
        // The tabs' pages live in the view with id layout_page; the tests read its current item to
        // see which tab is shown.
        return (CustomViewPager) activity.findViewById(R.id.layout_page);
    }

    @Test
    public void tabsSwitchPagesAndDeviceControlNeedsLogin() throws Exception {
        // No login step comes before this, so the device control tab must act as for a logged-out
        // user.
        MainActivity activity = StationSteps.startMain().get();

        // The third tab shows page 2 and turns its own label blue, while the first label turns
        // gray.
        activity.findViewById(R.id.btn_3).performClick();
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.blue_2773FF),
                ((TextView) activity.findViewById(R.id.tv3)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.gray_312D35),
                ((TextView) activity.findViewById(R.id.tv1)).getCurrentTextColor());

        // Logged out, the second tab leaves the pager on page 2 from the previous click and opens
        // LoginActivity instead.
        activity.findViewById(R.id.btn_2).performClick();
        assertEquals(2, pager(activity).getCurrentItem());
        // getNextStartedActivity removes the intent it returns, so it is read only once.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        activity.findViewById(R.id.btn_1).performClick();
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void backKeySendsTaskBack() throws Exception {
        MainActivity activity = StationSteps.startMain().get();
        // The key is reported as handled, and the task goes to the background without the activity
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceControlLoadsPageWithTokenAndLogsOutOnInvalidToken() throws Exception {
        // The token is read before the screen starts because the page address must carry this
        // exact token.
        StationSteps.login("zhangsan");
        String token = App.getApp().getToken();
        MainActivity activity = StationSteps.startMain().get();

        activity.findViewById(R.id.btn_2).performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        WebView web = (WebView) activity.findViewById(R.id.dev_web);
        ShadowWebView shadowWeb = shadowOf(web);
        // The address is CONTROL_DEVICE followed only by the token query, and nothing else.
        assertEquals(Param.Companion.getCONTROL_DEVICE() + "?token=" + token, shadowWeb.getLastLoadedUrl());

        List<Boolean> cancelled = new ArrayList<>();
        // The handler only records calls to cancel, and a null SslError is passed. The client is
        // therefore expected to cancel without reading the error.
        shadowWeb.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled.add(true);
            }
        }, null);
        // Exactly one cancel means the page load is refused once, not allowed to proceed.
        assertEquals(1, cancelled.size());

        // This is the address that the server's /control page redirects to when the token is
        // unknown. Returning true keeps the WebView from loading it, and the app logs out instead.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "hosh://com.fenvelia.tokenInvalid"));
        // The logout and the switch back to the home tab are checked only after the looper has run
        // the work they post.
        StationSteps.settle();
        assertFalse(App.getApp().isLogined());
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void destroyedScreenNoLongerActsOnCommands() throws Exception {
        // The controller keeps the instance after destroy, so its views can still be read at the
        // end.
        ActivityController<MainActivity> controller = StationSteps.startMain();
        controller.get().findViewById(R.id.btn_3).performClick();
        controller.pause().stop().destroy();
        // These command values are broadcast after destroy, and each is followed by a settle so
        // any reaction would have run before the checks.
        for (int cmd : new int[]{0, 2, 6, 7}) {
            Utils.Companion.sendRefreshBroadcastValue(App.getApp(), cmd);
            StationSteps.settle();
        }
        assertFalse(BaseActivity.needShowedDlg);
        // The pager still shows page 2 from the click made before destroy.
        assertEquals(2, pager(controller.get()).getCurrentItem());
    }

    @Test
    public void appStatusListenerReportsForegroundAndBackground() throws Exception {
        List<String> steps = new ArrayList<>();
        // The listener is set before startMain, so the first move to the foreground is recorded.
        App.getApp().setOnAppStatusListener(new App.OnAppStatusListener() {
            @Override
            public void onStepFore() {
                steps.add("fore");
            }

            @Override
            public void onStepBack() {
                steps.add("back");
            }
        });
        ActivityController<MainActivity> controller = StationSteps.startMain();
        controller.pause().stop();
        // Setup must report one "fore" and the pause and stop one "back", in that order and with
        // no repeats.
        assertEquals(List.of("fore", "back"), steps);
    }
}
