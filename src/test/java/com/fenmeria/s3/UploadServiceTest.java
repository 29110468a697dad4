/*
 * A loopback HTTP server on a free port records each request's method, path and body, and answers
 * 200 with an ETag. The S3_ENDPOINT setting points at this server. The test calls UploadService's
 * work directly, then checks the uploaded path and body, the Firestore record for the account, and
 * the IS_INITIAL_LOG_SENT setting. Without an endpoint, no request reaches the server.
 */
package com.fenmeria.s3;

import android.content.Intent;
import android.os.Looper;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A problem report's archive goes to the S3 service that the settings name (here one on this
 * machine's loopback address, recording what it receives).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread; both lists are guarded by
     * locking paths, and the same index in each belongs to the same request.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().getPort().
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
            // Length -1 sends no body; the reply carries the ETag header that an S3 PUT response
            // normally has.
            exchange.getResponseHeaders().add("ETag", "\"0\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before the test writes settings through SettingsDaoImpl.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // stop(0) returns without waiting for open exchanges to finish.
        server.stop(0);
        AppData.dbHelper.close();
    }

    @Test
    public void reportArchiveIsUploadedToTheConfiguredEndpoint() throws Exception {
        new SettingsDaoImpl().insertOrUpdate("S3_ENDPOINT", "http://127.0.0.1:" + server.getAddress().getPort());
        // This value becomes the collection name in the Firestore path read below.
        new SettingsDaoImpl().insertOrUpdate("mastermail", "owner@example.com");
        File archive = File.createTempFile("report", ".zip");
        Files.write(archive.toPath(), "log lines".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent();
        intent.putExtra("MY_FILE_STRING", archive.toString());
        intent.putExtra("S3Path", "cash/device-1/report");
        // Called on the test thread; the assertions right after it expect the upload to be done on
        // return.
        Robolectric.setupService(UploadService.class).onHandleWork(intent);

        assertEquals(1, paths.size());
        // The expected path is the bucket followed by S3Path with .zip appended:
        // cash/device-1/report becomes cash/device-1/report.zip.
        assertEquals("PUT /" + UploadService.BUCKET + "/cash/device-1/report.zip", paths.get(0));
        assertTrue(bodies.get(0).contains("log lines"));
        // The report is recorded for the account (status 0, a report the user sent) and posted to its chat.
        shadowOf(Looper.getMainLooper()).idle();
        List<DocumentSnapshot> records = FirebaseFirestore.getInstance().collection("VERSION").document("USERS")
                .collection("owner@example.com").document("DB_TABLES").collection("REMOTE_LOG_RESPONSE").get().getResult().getDocuments();
        assertEquals(1, records.size());
        // The document holds a list under remoteLogResponseList; its first entry is read as a map,
        // and the numeric status comes back as a Long.
        Map<?, ?> record = (Map<?, ?>) ((List<?>) records.get(0).get("remoteLogResponseList")).get(0);
        assertEquals("cash/device-1/report.zip", record.get("logFilePath"));
        assertEquals(0L, record.get("status"));
        assertEquals("1", new SettingsDaoImpl().getValue("IS_INITIAL_LOG_SENT"));
    }

    @Test
    public void withoutEndpointNothingIsSent() throws Exception {
        File archive = File.createTempFile("report", ".zip");
        Intent intent = new Intent();
        intent.putExtra("MY_FILE_STRING", archive.toString());
        intent.putExtra("S3Path", "cash/device-1/report");
        Robolectric.setupService(UploadService.class).onHandleWork(intent);

        // With no S3_ENDPOINT setting, the service makes no request at all.
        assertTrue(paths.isEmpty());
    }
}
