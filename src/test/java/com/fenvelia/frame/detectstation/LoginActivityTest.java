/*
 * Robolectric tests of LoginActivity against the local station server. A login succeeds only with
 * the agreement ticked through block_btn and a correct password; it then stores the user and
 * starts MainActivity. A missing tick, a wrong password and a stopped server each leave the user
 * logged out and show a matching toast. Further tests toggle the password eye, follow the two
 * agreement links to their WebActivity URLs, and check that the close button finishes the
 * activity.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.login.LoginActivity;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * Logging in: the agreement tick, the password eye, refused and good logins, and the agreement
 * links.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built fresh in setUp through the full lifecycle, so its views and listeners are ready for
     * each test.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        StationSteps.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types the account and password and taps login, leaving the agreement tick as it is.
     */
    private void typeAndLogin(String account, String password) {
        ((EditText) activity.findViewById(R.id.editText2)).setText(account);
        ((EditText) activity.findViewById(R.id.editText3)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void goodLoginStoresUserAndOpensMain() throws Exception {
        // Ticks the agreement first; the next test shows that a login without the tick is refused.
        activity.findViewById(R.id.block_btn).performClick();
        typeAndLogin("zhangsan", "123456");
        // The activity finishing marks that the login reply has been handled.
        StationSteps.waitUntil(activity::isFinishing);

        assertEquals("zhangsan", App.getApp().getUserInfo().getAccount());
        assertTrue(App.getApp().isLogined());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void loginIsRefusedWithoutAgreementWithWrongPasswordOrWithoutNetwork() throws Exception {
        typeAndLogin("zhangsan", "123456");
        StationSteps.settle();
        // Without the tick, the agreement toast appears and no user is stored.
        assertEquals(activity.getString(R.string.agree_first), ShadowToast.getTextOfLatestToast());
        assertFalse(App.getApp().isLogined());

        activity.findViewById(R.id.block_btn).performClick();
        typeAndLogin("zhangsan", "wrong");
        // A wrong password shows the server's message as a toast, and the screen stays open.
        StationSteps.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getApp().isLogined());
        assertFalse(activity.isFinishing());

        // With the server stopped, the request fails and the general network error toast appears
        // instead.
        StationServer.stop();
        typeAndLogin("zhangsan", "123456");
        StationSteps.waitUntil(() -> activity.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getApp().isLogined());
    }

    @Test
    public void eyeTogglesPasswordMasking() {
        EditText password = (EditText) activity.findViewById(R.id.editText3);
        // Masked means the text class combined with the password variation. One tap leaves only
        // the variation bit, and a second tap restores both.
        int masked = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(masked, password.getInputType());
        activity.findViewById(R.id.iv_see).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        activity.findViewById(R.id.iv_see).performClick();
        assertEquals(masked, password.getInputType());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndCloseFinishes() {
        TextView tip = (TextView) activity.findViewById(R.id.argree_tip);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // getSpans does not promise any order, so the spans are sorted by where they start. The
        // first then maps to the user policy and the second to the privacy policy.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        links[0].onClick(tip);
        assertEquals(Param.Companion.getUSER_POLICIES(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(tip);
        assertEquals(Param.Companion.getUSER_PRIVACY_POLICIES(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
