package com.fenmeria.chat;

import java.util.List;

/** A REMOTE_LOG_RESPONSE document: the log archives sent for one request time. */
public class RemoteLogResponseListModel {

    private List<RemoteLogResponseModel> remoteLogResponseList;

    /** For the cloud store, which makes the object from its document. */
    public RemoteLogResponseListModel() {
    }

    public RemoteLogResponseListModel(List<RemoteLogResponseModel> remoteLogResponseList) {
        this.remoteLogResponseList = remoteLogResponseList;
    }

    public List<RemoteLogResponseModel> getRemoteLogResponseList() {
        return remoteLogResponseList;
    }
}
