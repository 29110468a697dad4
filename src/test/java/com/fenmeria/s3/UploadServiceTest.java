package com.fenmeria.s3;

import android.content.Intent;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A problem report's archive goes to the S3 service that the settings name (here one on this
 * machine's loopback address, recording what it receives).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            synchronized (paths) {
                paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                bodies.add(body.toString(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("ETag", "\"0\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppData.dbHelper.close();
    }

    @Test
    public void reportArchiveIsUploadedToTheConfiguredEndpoint() throws Exception {
        new SettingsDaoImpl().insertOrUpdate("S3_ENDPOINT", "http://127.0.0.1:" + server.getAddress().getPort());
        File archive = File.createTempFile("report", ".zip");
        Files.write(archive.toPath(), "log lines".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent();
        intent.putExtra("MY_FILE_STRING", archive.toString());
        intent.putExtra("S3Path", "cash/device-1/report");
        Robolectric.setupService(UploadService.class).onHandleWork(intent);

        assertEquals(1, paths.size());
        assertEquals("PUT /" + UploadService.BUCKET + "/cash/device-1/report.zip", paths.get(0));
        assertTrue(bodies.get(0).contains("log lines"));
    }

    @Test
    public void withoutEndpointNothingIsSent() throws Exception {
        File archive = File.createTempFile("report", ".zip");
        Intent intent = new Intent();
        intent.putExtra("MY_FILE_STRING", archive.toString());
        intent.putExtra("S3Path", "cash/device-1/report");
        Robolectric.setupService(UploadService.class).onHandleWork(intent);

        assertTrue(paths.isEmpty());
    }
}
