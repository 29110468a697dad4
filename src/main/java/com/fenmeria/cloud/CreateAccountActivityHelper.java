/*
 * Turns HTML markup into styled text in legacy mode, which separates block elements with blank
 * lines.
 */
package com.fenmeria.cloud;

import android.text.Html;
import android.text.Spanned;

/**
 * Text shown from HTML markup.
 */
public final class CreateAccountActivityHelper {

    private CreateAccountActivityHelper() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
