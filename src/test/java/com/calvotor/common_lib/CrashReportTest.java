package com.calvotor.common_lib;

import static org.junit.Assert.*;

import com.media.abrikos.AppTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.Test;

public class CrashReportTest extends AppTestBase {
    @Test
    public void crashReportIsPostedAsMultipartToTheReportUrl() throws Exception {
        // crash-reports.example is 127.0.0.1 in the test hosts file; ACRA_URL names port 80
        final BlockingQueue<String> reports = new ArrayBlockingQueue<>(4);
        // A backlog of 0 lets the system choose its default queue length.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        receiver.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the request body in 4 KB chunks until read reports end of stream.
                    for (int n; (n = in.read(buffer)) > 0; )
                        body.write(buffer, 0, n);
                    // The first line of each entry is the method and the path, and the second is
                    // the Content-Type, which the startsWith check below relies on.
                    reports.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                            + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
                    // A length of -1 sends the 200 status with no response body.
                    exchange.sendResponseHeaders(200, -1);
                } catch (Exception ignored) {
                } finally {
                    // Closing in finally ends the exchange even when reading the body or queueing
                    // the entry failed.
                    exchange.close();
                }
            }
        });
        receiver.start();
        try {
            ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash for the report"));
            // poll returns null if no report arrives within 20 seconds, and the next line turns
            // that into a failure message.
            String report = reports.poll(20, TimeUnit.SECONDS);
            assertNotNull("no report received", report);
            assertTrue(report, report.startsWith("POST /android/report\nmultipart/form-data"));
            assertTrue(report, report.contains("name=\"plat\""));
            assertTrue(report, report.contains("abrikos_android"));
            assertTrue(report, report.contains("name=\"upload_file_minidump\""));
            assertTrue(report, report.contains("java.lang.IllegalStateException: crash for the report"));
            assertTrue(report, report.contains("name=\"custom-data\""));
            assertTrue(report, report.contains("ANDROID_VERSION {"));
            assertTrue(report, report.contains("APP_VERSION_CODE {1}"));
            assertTrue(report, report.contains("APP_VERSION_NAME {1.0}"));
            // (?s) lets the dot span lines; the value of the part named ver must be exactly 1,
            // right after the blank line that ends that part's headers.
            assertTrue(report, report.matches("(?s).*name=\"ver\".*?\r\n\r\n1\r\n.*"));
        } finally {
            receiver.stop(0);
        }
    }
}
