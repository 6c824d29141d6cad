/*
 * Runs DownloadManager against a local HTTP server. A request is answered with a redirect whose
 * Location header names the file, and the file path serves a body naming itself. The test checks
 * that downloads get consecutive ids and finish one at a time on the main looper. It also checks
 * that a queued second download waits for Update, and that bad or local addresses give no data.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerTest extends GameHarness {
    @Test
    public void downloadsRunOneAtATimeFromTheLocationHeader() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The first request answers where the file is; the file's own address serves its body.
        server.createContext("/get/", exchange -> {
            // substring(5) drops the five characters of "/get/", so /get/picture-1.png points at
            // /files/picture-1.png.
            exchange.getResponseHeaders().add("Location", base + "/files/" + exchange.getRequestURI().getPath().substring(5));
            // A length of -1 sends headers only, with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/files/", exchange -> {
            byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            List<DownloadManager.DownloadInfo> done = new ArrayList<>();
            DownloadManager.DownloadCallback callback = info -> {
                // Every callback must run on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                done.add(info);
            };
            DownloadManager manager = DownloadManager.getInstance(activity);
            DownloadManager.DOWNLOAD_TYPE png = DownloadManager.DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG;
            int first = manager.DownloadURL("icon", base + "/get/picture-1.png", png, callback);
            // pom.xml is a readable file in the working folder, so it is not downloaded.
            int second = manager.DownloadURL("pom", base + "/get/pom.xml", png, callback);
            // Each DownloadURL returns the next id.
            assertEquals(first + 1, second);
            assertEquals(0, done.size());
            idle();
            // One idle delivers only the first download; the second stays queued.
            assertEquals(1, done.size());
            byte[] body = "body of /files/picture-1.png".getBytes();
            assertEquals("icon", done.get(0).GetMethodID());
            assertArrayEquals(body, done.get(0).GetData());
            assertEquals(body.length, done.get(0).GetDataSize());

            // Update starts the next queued download.
            manager.Update();
            idle();
            assertEquals(2, done.size());
            assertEquals("pom", done.get(1).GetMethodID());
            assertNull(done.get(1).GetData());
            assertEquals(0, done.get(1).GetDataSize());

            // An address that is no URL gives no data; a file served without a Location header
            // comes from the request's own URL.
            manager.DownloadURL("bad", "no address", png, callback);
            idle();
            manager.DownloadURL("direct", base + "/files/picture-2.png", png, callback);
            idle();
            assertEquals(4, done.size());
            assertNull(done.get(2).GetData());
            assertArrayEquals("body of /files/picture-2.png".getBytes(), done.get(3).GetData());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }
}
