/*
 * Checks the home tab's work check-in and check-out and patrol runs against StationServer, and
 * compares three things: the server's User fields, the app's WORKING and RUNNING preference flags,
 * and the button labels. setUp resets the server, logs in the first account, grants location
 * permission and turns GPS on; each test then changes server state as it needs and calls start. A
 * step is a click, a confirm of the dialog now in front, and a wait on a toast, a flag or a
 * service event, since answers arrive on the main looper after the request returns. Robolectric
 * only records services started or stopped, so startedService builds and starts WorkService from
 * the recorded intent, and serviceStopped checks the recorded stop.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * Work check-in and check-out, patrol runs, the status sync and the run service, from the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    private StationServer server;
    /**
     * The server's record of the logged-in user. Tests set working and run on it to choose which
     * answer the server gives, and read it back afterwards.
     */
    private StationServer.User user;
    /**
     * Kept so a test can pause and resume the screen around the start of the service.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StationSteps.server();
        user = server.user("zhangsan");
        // The login comes before start, so the screen has a token when its start-up requests run.
        StationSteps.login("zhangsan");
        // Both location permissions are granted and GPS is enabled, so runs are not blocked unless
        // a test undoes one of these.
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) App.getApp().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Called after any server setup, so the status request made at start already sees that setup.
     */
    private void start() throws InterruptedException {
        controller = StationSteps.startMain();
        activity = controller.get();
    }

    private static boolean flag(String name) {
        // Reads the flag with the same name for both arguments, which is the same way the tests
        // write flags with setXmlBooleanValue.
        return Utils.Companion.getBooleanValueFromXml(App.getApp(), name, name);
    }

    private static boolean working() {
        return flag(Param.Companion.getWORKING());
    }

    private static boolean running() {
        return flag(Param.Companion.getRUNNING());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Confirms the dialog now in front. */
    private static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires the dialog to be showing, so a dialog that was already dismissed is never
        // clicked.
        assertTrue(dialog.isShowing());
        // Service records are cleared before the click, so later service checks see only what this
        // confirm caused.
        StationSteps.forgetServiceCalls();
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private String dialogTitle() {
        // The work dialog's title shows whether a click leads to check-in or check-out.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_work_tip_title)).getText().toString();
    }

    private static void toast(String text) throws InterruptedException {
        // Toasts appear only after the server answers, so this polls until the latest toast
        // carries the text.
        StationSteps.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void serviceStopped() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it removed, since a local captured
        // by a lambda cannot be reassigned. The wait ends at the first stop recorded.
        Intent[] stopped = new Intent[1];
        StationSteps.waitUntil(() -> (stopped[0] = shadowOf(App.getApp()).getNextStoppedService()) != null);
        assertEquals(WorkService.class.getName(), stopped[0].getComponent().getClassName());
    }

    /** Does what Android does with the service that the app last started. */
    private ServiceController<WorkService> startedService() throws InterruptedException {
        // peek waits without removing the intent; it is then removed so a later call sees only a
        // newer start.
        StationSteps.waitUntil(() -> shadowOf(App.getApp()).peekNextStartedService() != null);
        Intent intent = shadowOf(App.getApp()).getNextStartedService();
        assertEquals(WorkService.class.getName(), intent.getComponent().getClassName());
        // Runs create and then one start command with flags 0 and start id 1, then settles so the
        // service's first requests answer.
        ServiceController<WorkService> service = Robolectric.buildService(WorkService.class, intent).create().startCommand(0, 1);
        StationSteps.settle();
        return service;
    }

    @Test
    public void checkInAndOutFollowTheServer() throws Exception {
        start();
        // With no work flag set, the working button opens the dialog titled start_work.
        activity.findViewById(R.id.layout_working).performClick();
        assertEquals(activity.getString(R.string.start_work), dialogTitle());
        confirm();
        // The flag is set only after the server's reply arrives, so the test waits for it.
        StationSteps.waitUntil(WorkTest::working);
        assertTrue(user.working);
        assertEquals(activity.getString(R.string.stop_work), text(R.id.tv_work_btn));

        activity.findViewById(R.id.layout_working).performClick();
        assertEquals(activity.getString(R.string.stop_work), dialogTitle());
        confirm();
        StationSteps.waitUntil(() -> !working());
        assertFalse(user.working);
        assertEquals(activity.getString(R.string.start_work), text(R.id.tv_work_btn));

        // The server is marked working while the app still shows not working. The next confirm
        // then gets the server's already-checked-in refusal, and the app still ends with the work
        // flag set.
        user.working = true;
        activity.findViewById(R.id.layout_working).performClick();
        confirm();
        toast("您今天已经上班打卡");
        assertTrue(working());
    }

    @Test
    public void checkOutWhenNotInOrWhileRunning() throws Exception {
        start();
        // The app believes it is working while the server does not, so the check-out is refused
        // and the app clears its flag to match the server.
        Utils.Companion.setXmlBooleanValue(activity, Param.Companion.getWORKING(), Param.Companion.getWORKING(), true);
        activity.findViewById(R.id.layout_working).performClick();
        confirm();
        toast("您还没有上班打卡");
        assertFalse(working());

        user.working = true;
        // A run on the server makes it refuse check-out, and the app keeps the flag but offers a
        // second dialog.
        user.run = new StationServer.Run();
        Utils.Companion.setXmlBooleanValue(activity, Param.Companion.getWORKING(), Param.Companion.getWORKING(), true);
        activity.findViewById(R.id.layout_working).performClick();
        confirm();
        toast("请先结束巡检再下班");
        assertTrue(working());
        assertEquals(activity.getString(R.string.stop_work_and_run),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)).getText().toString());
        // Confirming the stop_work_and_run dialog leaves the server with neither work nor run, and
        // the app stops WorkService.
        confirm();
        StationSteps.waitUntil(() -> !working());
        assertFalse(user.working);
        assertNull(user.run);
        serviceStopped();
    }

    @Test
    public void runStartsReportsFixesAndEndsWithReason() throws Exception {
        // The server already counts the user as working, so starting a run is accepted.
        user.working = true;
        start();
        activity.findViewById(R.id.tv_run).performClick();
        assertEquals(activity.getString(R.string.sure_start_run),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_work_type_content)).getText().toString());
        confirm();
        // Confirming the run dialog sets RUNNING and starts WorkService, which the test then runs.
        ServiceController<WorkService> service = startedService();
        assertTrue(running());
        assertEquals(activity.getString(R.string.running), text(R.id.tv_run_tag));
        assertEquals(activity.getString(R.string.str_stop_run), text(R.id.tv_run));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        // The simulated fix is expected to reach the server's location call. The server stores it
        // as a latitude and longitude pair, so index 1 is the 114.3 set here.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The Run object is captured now because ending the run clears user.run but leaves the end
        // reason on this object.
        StationServer.Run run = user.run;
        StationSteps.waitUntil(() -> run.fixes.size() == 1);
        assertEquals(114.3, run.fixes.get(0)[1], 1e-9);

        // While running, the run button opens a dialog with a reason field, and the typed reason
        // must arrive as the end reason.
        activity.findViewById(R.id.tv_run).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_reason)).setText("设备检修");
        confirm();
        serviceStopped();
        assertEquals("设备检修", run.endReason);
        // The flag and labels are checked only after the service is destroyed and the looper has
        // run.
        service.destroy();
        StationSteps.settle();
        assertFalse(running());
        assertEquals(activity.getString(R.string.start_run), text(R.id.tv_run_tag));
        assertEquals(activity.getString(R.string.str_start_run), text(R.id.tv_run));
    }

    @Test
    public void runRulesOfTheServer() throws Exception {
        start();
        activity.findViewById(R.id.tv_run).performClick();
        // Not working, the server refuses the run start, and the app then offers a dialog whose
        // confirm reads start_work_and_run.
        confirm();
        toast("请先上班打卡");
        assertEquals(activity.getString(R.string.start_work_and_run),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)).getText().toString());
        confirm();
        startedService();
        // After that confirm, the server has both work and a run, and the app is working and has
        // started the service.
        assertTrue(working() && user.working && user.run != null);

        // The server drops the run while the app still believes one is running. Ending it is
        // refused, yet the app still stops the service.
        user.run = null;
        activity.findViewById(R.id.tv_run).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_reason)).setText("结束");
        confirm();
        toast("当前没有进行中的巡检");
        serviceStopped();

        user.run = new StationServer.Run();
        // The server has a run while the app's flag says none. Starting gets the already-running
        // refusal, and the app starts the service anyway.
        Utils.Companion.setXmlBooleanValue(activity, Param.Companion.getRUNNING(), Param.Companion.getRUNNING(), false);
        activity.findViewById(R.id.tv_run).performClick();
        confirm();
        toast("巡检已在进行中");
        startedService();
    }

    @Test
    public void runNeedsLocationPermission() throws Exception {
        // Only fine location is denied; coarse stays granted from setUp. The click must still ask
        // for permission with request code 100.
        shadowOf(App.getApp()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        activity.findViewById(R.id.tv_run).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empty result arrays stand for an answer with nothing granted, and the app must toast.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("未获取定位权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusFromTheServerSetsFlagsAndUi() throws Exception {
        // The status reply encodes true as 0 for both working and run, so the app should set both
        // flags, show both labels and start the service.
        user.working = true;
        user.run = new StationServer.Run();
        start();
        StationSteps.waitUntil(() -> working() && running());
        assertEquals(activity.getString(R.string.stop_work), text(R.id.tv_work_btn));
        assertEquals(activity.getString(R.string.running), text(R.id.tv_run_tag));
        startedService();
    }

    @Test
    public void gpsOffShowsDialogWhoseOffWorkOpensEndWorkDialog() throws Exception {
        user.working = true;
        user.run = new StationServer.Run();
        // GPS is off while the server has a run in progress.
        shadowOf((LocationManager) App.getApp().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        // The screen is paused, WorkService runs, and only then the screen resumes, after which
        // the GPS dialog must be showing.
        controller.pause();
        startedService();
        controller.resume();
        StationSteps.settle();

        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        gps.findViewById(R.id.tv_confirm).performClick();
        // The GPS dialog's confirm opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Command 6 must bring up a dialog with an off-work button, and that button opens the work
        // dialog titled stop_work.
        Utils.Companion.sendRefreshBroadcastValue(activity, 6);
        StationSteps.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_off_work).performClick();
        StationSteps.settle();
        assertEquals(activity.getString(R.string.stop_work), dialogTitle());
    }
}
