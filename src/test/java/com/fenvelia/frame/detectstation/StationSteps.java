package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.fenvelia.frame.detectstation.entity.Response;
import com.fenvelia.frame.detectstation.http.HttpUtils;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.http.impl.RequestCallback;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

import station.StationServer;

/**
 * Shared steps of the tests: the server stand-in with its first data, waiting for answers to land
 * on the main looper, and logging in through the app's HttpUtils.
 */
final class StationSteps {

    /**
     * Holds static helpers only.
     */
    private StationSteps() {
    }

    static StationServer server() throws Exception {
        StationServer server = StationServer.ensureRunning();
        // Null means another process holds the port. The test fails here rather than running
        // against data it cannot reset.
        assertNotNull("port " + StationServer.PORT + " is taken by another process", server);
        server.reset();
        // The receivers of the screens of earlier tests live on in this singleton: drop them.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return server;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is 15 s of wall-clock time. fail throws, which is what ends the loop on
        // timeout.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle();
        }
    }

    /** Runs what is due on the main looper, with its clock and the real one 20 ms on. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Runs the main looper for a while, so that the answers of requests now under way land. */
    static void settle() throws InterruptedException {
        // 25 rounds of idle move both the looper clock and the real clock on by about 500 ms.
        for (int i = 0; i < 25; i++) {
            idle();
        }
    }

    /**
     * This blocks until the callback answers. A failure becomes the body "failed <exception>", so
     * the wait still ends. A cancellation leaves the body null, so the wait runs to the 15 s
     * timeout.
     */
    static String call(Consumer<RequestCallback> request) throws InterruptedException {
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                body.set(result);
            }

            @Override
            public void onfailed(Throwable ex, boolean isOnCallback) {
                body.set("failed " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
        waitUntil(() -> body.get() != null);
        return body.get();
    }

    /** Logs in as LoginActivity does and stores the user. */
    static void login(String account) throws InterruptedException {
        Response resp = JSON.parseObject(call(cb -> HttpUtils.login(account, "123456", cb)), Response.class);
        Utils.Companion.setXmlStringValue(App.getApp(), Param.Companion.getUSER_INFO(), Param.Companion.getUSER_INFO(), resp.getData());
    }

    /** Forgets the services started and stopped so far, so that what comes next stands alone. */
    static void forgetServiceCalls() {
        shadowOf(App.getApp()).clearStartedServices();
        // Each call removes one recorded stop, so the loop ends once none are left.
        while (shadowOf(App.getApp()).getNextStoppedService() != null) {
            // drained
        }
    }

    static ActivityController<MainActivity> startMain() throws InterruptedException {
        // setup() runs the activity through create, start and resume. settle then lets the answers
        // to the first requests land.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }
}
