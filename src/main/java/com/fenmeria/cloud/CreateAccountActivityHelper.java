package com.fenmeria.cloud;

import android.text.Html;
import android.text.Spanned;

/** Small helpers the account and sharing screens call. */
public final class CreateAccountActivityHelper {

    private CreateAccountActivityHelper() {
    }

    /** Parses HTML text the way API 24 and later do (legacy mode). */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
