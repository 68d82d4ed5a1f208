/*
 * Tests the Http facade directly against the local station server. Post, get, put and delete to
 * the news endpoint each return its JSON body, and a path the server does not serve comes back as
 * a failure text. A second test downloads a banner image into the cache and uploads it to a
 * throwaway HttpServer that echoes the method and the body size. It then cancels an upload and
 * waits for the cancelled callback.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelia.http.Http;
import com.fenvelia.http.NormalRequestParams;
import com.fenvelia.http.impl.FileCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

/**
 * The Http facade against the local server: the four verbs, a failure, download and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Before
    public void setUp() throws Exception {
        // Only the running server is needed here, so the returned handle is not kept.
        StationSteps.server();
    }

    private static NormalRequestParams news() {
        return new NormalRequestParams(Param.Companion.getAPI() + "news");
    }

    @Test
    public void verbsDeliverTheBodyOrTheFailure() throws Exception {
        Http http = Http.getInstance();
        // Only the POST checks the body for a news title; the other verbs check for code 0.
        assertTrue(StationSteps.call(cb -> http.post(news(), cb)).contains("监测站开展冬季安全巡检"));
        assertTrue(StationSteps.call(cb -> http.get(news(), cb)).contains("\"code\":0"));
        assertTrue(StationSteps.call(cb -> http.put(news(), cb)).contains("\"code\":0"));
        assertTrue(StationSteps.call(cb -> http.delete(news(), cb)).contains("\"code\":0"));
        // A path the server does not serve must produce a text starting with "failed" instead of a
        // body.
        assertTrue(StationSteps.call(cb -> http.get(new NormalRequestParams(Param.Companion.getSERVER() + "/none"), cb))
                .startsWith("failed"));
    }

    /**
     * Records results so the test thread can poll for them: successful files in one list and the
     * names of the other callback events, in order, in another.
     */
    private static class FileEvents implements FileCallback {
        final List<File> files = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(File result) {
            files.add(result);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            events.add("loading");
        }

        @Override
        public void onfailed(Throwable ex, boolean isOnCallback) {
            events.add("failed");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            events.add("cancelled");
        }
    }

    private static NormalRequestParams banner(String name) {
        NormalRequestParams params = new NormalRequestParams(Param.Companion.getSERVER() + "/img/banner/0.png");
        // Saves into the app cache under the given name, so each use gets its own target file.
        params.setSaveFilePath(new File(App.getApp().getCacheDir(), name).getPath());
        return params;
    }

    @Test
    public void downloadAndUploadReportTheFile() throws Exception {
        FileEvents download = new FileEvents();
        Http.getInstance().downloadFile(banner("down.png"), download);
        StationSteps.waitUntil(() -> !download.files.isEmpty());
        byte[] png = Files.readAllBytes(download.files.get(0).toPath());
        // Byte 1 of the PNG signature is 'P', which shows that the download is the image and not
        // an error body.
        assertEquals('P', png[1]);

        // A server that answers with the method and the size of the body that it got.
        HttpServer sink = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sink.createContext("/", exchange -> {
            // The reply looks like "POST 1234". The body length includes the multipart framing
            // around the file, which is why the check below uses >= rather than equality.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestBody().readAllBytes().length).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        sink.start();
        NormalRequestParams params = new NormalRequestParams("http://127.0.0.1:" + sink.getAddress().getPort() + "/upload");
        params.addBodyParameter("file", download.files.get(0));
        // The upload reply is also saved to a file, so the success callback delivers a File that
        // can be read.
        params.setSaveFilePath(new File(App.getApp().getCacheDir(), "up.txt").getPath());
        FileEvents upload = new FileEvents();
        Http.getInstance().uploadFile(params, upload);
        StationSteps.waitUntil(() -> !upload.files.isEmpty());
        sink.stop(0);
        String[] seen = new String(Files.readAllBytes(upload.files.get(0).toPath())).split(" ");
        assertEquals("POST", seen[0]);
        assertTrue(Integer.parseInt(seen[1]) >= png.length);

        FileEvents cancelled = new FileEvents();
        // Cancelled right after it starts; the test waits for the cancelled event rather than for
        // a file.
        Http.getInstance().uploadFile(banner("cancel.png"), cancelled).cancel();
        StationSteps.waitUntil(() -> cancelled.events.contains("cancelled"));
    }
}
