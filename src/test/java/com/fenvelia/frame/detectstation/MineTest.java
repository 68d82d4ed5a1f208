/*
 * Checks the mine tab, opened with the third tab button, for a logged-in user and for a logged-out
 * one. Each test starts MainActivity through StationSteps and reads the tab's rows from the
 * activity. For a logged-in user, the test confirms the logout dialog and then reads the server's
 * copy of the user, the stopped service and the emptied rows. For a logged-out user, it checks
 * that rows answer with a toast or by opening LoginActivity, and that a login made outside the
 * screen appears after refresh command 0.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.http.HttpUtils;
import com.fenvelia.frame.detectstation.login.LoginActivity;
import com.fenvelia.frame.detectstation.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * The mine tab: the account shown, login and logout, and the pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Kept so a test can read the server's record of a user, such as the logout reason, after the
     * app has talked to it.
     */
    private StationServer server;
    /**
     * Set by each test after startMain; row and account read from it, so neither may be called
     * before it is set.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StationSteps.server();
    }

    /**
     * Searches the whole activity, so ids from outside the tab, such as btn_3, work too.
     */
    private View row(int id) {
        return activity.findViewById(id);
    }

    private String account() {
        // The account text is the tv_account view inside the item_account row.
        return ((TextView) row(R.id.item_account).findViewById(R.id.tv_account)).getText().toString();
    }

    @Test
    public void loggedInShowsUserAndLogsOutWithReason() throws Exception {
        StationSteps.login("zhangsan");
        // Saved so the end of the test can check that this token no longer works on the server.
        String token = App.getApp().getToken();
        activity = StationSteps.startMain().get();
        row(R.id.btn_3).performClick();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_nick)).getText().toString());
        // account_tip shows only the first character of the server's name, so a two-character name
        // gives its first character here.
        assertEquals("张", ((TextView) activity.findViewById(R.id.account_tip)).getText().toString());
        assertEquals("zhangsan", account());

        // The logout row opens a dialog with a reason field.
        row(R.id.item_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("换班");
        // Earlier stopped services are drained, so the next getNextStoppedService reports what
        // this logout caused.
        StationSteps.forgetServiceCalls();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The dialog confirm sends the logout request. The test polls until the app reports no
        // login, then settles so the tab can redraw.
        StationSteps.waitUntil(() -> !App.getApp().isLogined());
        StationSteps.settle();

        // The server stores the reason parameter of the logout call, so the typed text must be
        // sent as that parameter.
        assertEquals("换班", server.user("zhangsan").logoutReason);
        assertEquals(WorkService.class.getName(), shadowOf(App.getApp()).getNextStoppedService().getComponent().getClassName());
        // After logout the account row falls back to not_login and the nickname becomes empty.
        assertEquals(activity.getString(R.string.not_login), account());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_nick)).getText().toString());
        // The old token is ended on the server.
        assertFalse(StationSteps.call(cb -> HttpUtils.getWarningInfos(token, cb)).contains("\"code\":0"));
    }

    @Test
    public void loggedOutRowsOpenLoginOrToast() throws Exception {
        activity = StationSteps.startMain().get();
        row(R.id.btn_3).performClick();
        assertEquals(activity.getString(R.string.not_login), account());

        row(R.id.item_logout).performClick();
        // Logged out, the logout row only shows the login_yet toast and opens no dialog.
        assertEquals(activity.getString(R.string.login_yet), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        row(R.id.item_account).performClick();
        // The account row opens LoginActivity when no one is logged in.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A login elsewhere reaches the tab through command 0.
        StationSteps.login("lisi");
        // The login above only stored the user, so the tab picks it up only after this broadcast
        // and a settle.
        Utils.Companion.sendRefreshBroadcastValue(activity, 0);
        StationSteps.settle();
        assertEquals("lisi", account());
    }

    @Test
    public void pagesOpenInWebActivity() throws Exception {
        activity = StationSteps.startMain().get();
        // The rows and the expected addresses are given in matching order.
        int[] rows = {R.id.item_user_pro, R.id.item_priv, R.id.item_about_system};
        String[] urls = {Param.Companion.getUSER_POLICIES(), Param.Companion.getUSER_PRIVACY_POLICIES(),
                Param.Companion.getABOUT_SYSTEM()};
        for (int i = 0; i < rows.length; i++) {
            row(rows[i]).performClick();
            // Each row must start an activity whose "url" extra is its Param address. Because the
            // intent is removed as it is read, each pass sees only its own.
            assertEquals(urls[i], shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
    }
}
