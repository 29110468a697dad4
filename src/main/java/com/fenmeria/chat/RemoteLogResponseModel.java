package com.fenmeria.chat;

/**
 * One log archive sent in answer to a remote log request, as an entry of a REMOTE_LOG_RESPONSE
 * document: when it was sent (id and responseTimeMillis), where it lies in the log bucket, from
 * which device, its status (0 a report the user sent, 1 an answer to a request), the request's
 * time, the account and the application (RemoteLogUser) that sent it.
 */
public class RemoteLogResponseModel {

    private long id;
    private String logFilePath;
    private String deviceId;
    private int status;
    private long requestTimeMillis;
    private long responseTimeMillis;
    private String mainMail;
    private String applicationId;

    /** For the cloud store, which makes the object from its document. */
    public RemoteLogResponseModel() {
    }

    public RemoteLogResponseModel(long id, String logFilePath, String deviceId, int status, long requestTimeMillis,
                                  long responseTimeMillis, String mainMail, String applicationId) {
        this.id = id;
        this.logFilePath = logFilePath;
        this.deviceId = deviceId;
        this.status = status;
        this.requestTimeMillis = requestTimeMillis;
        this.responseTimeMillis = responseTimeMillis;
        this.mainMail = mainMail;
        this.applicationId = applicationId;
    }

    public long getId() {
        return id;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    public long getRequestTimeMillis() {
        return requestTimeMillis;
    }

    public long getResponseTimeMillis() {
        return responseTimeMillis;
    }

    public String getMainMail() {
        return mainMail;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
