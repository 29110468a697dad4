package com.fenmeria.util.timeutil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The answer of the time service that TimeUtil.fetchTimeOnce asks over HTTP: its "time" value goes
 * to the TimeCallback. (The app's own branch of the merged com.squareup.picasso.LruCache listener,
 * whose class name the served Picasso library holds.)
 */
public final class TimeUtilHttpCallback implements Callback {

    public final TimeCallback callback;

    public TimeUtilHttpCallback(TimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        TimeUtil.log.error("TimeUtil -> client.newCall -> onFailure");
        callback.onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger log = TimeUtil.log;
        log.info("TimeUtil -> client.newCall -> onResponse");
        // An IOException while reading the body, a null body or a JSONException, including a
        // missing "time" key, is reported through onError.
        ResponseBody body = response.body();
        String responseBody;
        try {
            responseBody = body != null ? body.string() : null;
        } catch (IOException e) {
            log.error("TimeUtil -> client.newCall -> onResponse IOException");
            callback.onError(e);
            return;
        }
        if (responseBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                long time = jsonObject.getLong("time");
                log.info("TimeUtil -> client.newCall -> onResponse success");
                callback.onTimeReceived(time);
            } catch (JSONException e) {
                log.error("TimeUtil -> client.newCall -> onResponse JSONException");
                callback.onError(e);
            }
        } else {
            log.error("TimeUtil -> client.newCall -> onResponse Response body is null");
            callback.onError(new Exception("Response body is null"));
        }
    }
}
