package com.fenmeria.s3;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.bupos.R;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.Util;
import com.fenmeria.util.timeutil.TimeUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * Uploads a problem report's log archive (extra MY_FILE_STRING, a file path) to the log bucket
 * under the key given in extra S3Path, followed by the archive's extension. The S3 service is the
 * one the settings name: S3_ENDPOINT (its address), S3_ACCESS_KEY and S3_SECRET_KEY (anonymous
 * access when they are not set). Without an endpoint nothing is sent. After the upload the archive
 * is recorded in the account's REMOTE_LOG_RESPONSE documents (RemoteLogTimeCallback for an answer
 * to a remote log request, S3UploadTimeCallback for a report the user sent).
 */
public class UploadService extends JobIntentService {

    /** The bucket of the log archives. */
    public static final String BUCKET = "turkuazlogfile";

    private final Logger log = LoggerFactory.getLogger(UploadService.class);
    private final SettingsService settingsService = new SettingsServiceImpl();
    private final FirebaseDatabase realTimeDb = FirebaseDatabase.getInstance();
    private FirebaseAuth auth;
    private FirebaseUser user2;
    private String userName;
    private String photoUrl;

    public Logger getLog() {
        return log;
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    public FirebaseDatabase getRealTimeDb() {
        return realTimeDb;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    public void setAuth(FirebaseAuth auth) {
        this.auth = auth;
    }

    public FirebaseUser getUser2() {
        return user2;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String fileName = intent.getStringExtra("MY_FILE_STRING");
        String pathOfS3 = intent.getStringExtra("S3Path");
        if (fileName == null || pathOfS3 == null) {
            log.error("UploadService: no file or S3 path");
            return;
        }
        auth = FirebaseAuth.getInstance();
        user2 = auth.getCurrentUser();
        if (user2 != null) {
            userName = user2.getDisplayName();
            Uri photo = user2.getPhotoUrl();
            photoUrl = photo == null ? null : photo.toString();
        }
        File file = new File(fileName);
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        AmazonS3Client s3 = s3Client();
        if (s3 == null) {
            log.error("UploadService: no S3 endpoint in the settings (S3_ENDPOINT)");
            showToast(R.string.reportProblem_error);
            return;
        }
        try {
            s3.putObject(BUCKET, pathOfS3 + "." + extension, file);
            log.info("UploadService -> uploaded " + pathOfS3 + "." + extension);
            showToast(R.string.reportProblem_success);
            // An answer to a remote log request (extra id, the request's time) is added to the
            // request's REMOTE_LOG_RESPONSE record; a report the user sent gets a record of its
            // own, and then its chat message.
            Long requestTime = (Long) intent.getSerializableExtra("id");
            if (requestTime != null) {
                TimeUtil.fetchTimeOnce(new RemoteLogTimeCallback(this, auth, requestTime, pathOfS3, extension,
                        intent.getStringExtra("appName"), s3));
            } else {
                TimeUtil.fetchTimeOnce(new S3UploadTimeCallback(this, auth, pathOfS3, extension, s3));
            }
        } catch (RuntimeException e) {
            log.error("UploadService upload error: " + Util.getErrorMsg(e));
            showToast(R.string.reportProblem_error);
        }
    }

    /**
     * Posts the uploaded archive (pathOfS3.extension) to the support chat of the account's user,
     * once the report's record is stored.
     */
    public void sendS3UpdateFile(String pathOfS3, String extension) {
        String masterMail = settingsService.getValue("mastermail");
        String strUser = masterMail != null && !masterMail.isEmpty() ? masterMail
                : user2 != null ? user2.getEmail() : null;
        TimeUtil.fetchTimeOnce(new S3UploadLogTimeCallback(this, String.valueOf(strUser), pathOfS3, extension));
    }

    /** The client of the S3 service that the settings name, or null when they name none. */
    AmazonS3Client s3Client() {
        String endpoint = settingsService.getValue("S3_ENDPOINT");
        if (endpoint == null || endpoint.trim().isEmpty()) {
            return null;
        }
        String accessKey = settingsService.getValue("S3_ACCESS_KEY");
        String secretKey = settingsService.getValue("S3_SECRET_KEY");
        AWSCredentials credentials = accessKey == null || secretKey == null
                ? new AnonymousAWSCredentials() : new BasicAWSCredentials(accessKey, secretKey);
        AmazonS3Client client = new AmazonS3Client(credentials);
        client.setEndpoint(endpoint.trim());
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }

    private void showToast(int messageId) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show());
    }
}
