package com.fenmeria.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Help button of a dialog: opens the help page at url in the browser (classId 0). An empty url
 * opens nothing.
 */
public final class HelpClickListener implements View.OnClickListener {

    private final int classId;
    private final String url;
    private final Context context;

    public HelpClickListener(int classId, String url, Context context) {
        this.classId = classId;
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
