/*
 * Shows the help centre in a full-screen WebView and hides the progress bar once a page finishes
 * loading. Every followed link stays inside the view. The start page depends on the flavour check
 * and the device language. The floating button opens the contact dialog through
 * HelpActivityClickListener, and back presses walk the WebView history before the activity closes.
 */
package com.fenmeria.activity.general

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenmeria.model.Constants

import java.util.Locale

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class HelpActivity : AppCompatActivity(){
    lateinit var webView : WebView
    var spinner : ProgressBar? = null
    var showOrHideWebViewInitialUse = "show"
    val log: Logger = LoggerFactory.getLogger(HelpActivity::class.java)

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_help_fragment)
        webView = findViewById(R.id.webView)
        spinner = findViewById(R.id.progressBar)
        val clickListener: FloatingActionButton = findViewById(R.id.fbtnhelp)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                spinner!!.visibility = View.GONE
            }

            // Loading the URL here and returning true keeps links in this WebView instead of
            // handing them to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        val webSettings: WebSettings = webView.settings
        webSettings.domStorageEnabled = true
        // Together with clearCache(true) below, each page is fetched from the network rather than
        // from a stored copy.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.clearCache(true)

        val lang: String = Locale.getDefault().language

        // Compares the literal with the descriptions of the two BUPOS flavour entries; only the
        // first comparison ignores case. A match picks the first pair of pages, and anything else
        // picks the second pair.
        if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) ||
            "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
            // Turkish gets its own path; any other language is passed as its ISO code, so German
            // gives lang=de.
            if (lang == "tr") {
                webView!!.loadUrl("http://help-two.example/tr/marketpos-yardim-merkezi/")
            } else {
                webView!!.loadUrl(" http://help-two.example/marketpos-help-center?lang=" + lang)
            }
        } else {
            if (lang == "tr") {
                webView!!.loadUrl("https://help-one.example/tr/repos-yardim-merkezi")
            } else {
                webView!!.loadUrl("https://help-one.example/en-repos-help-center?lang=" + lang)
            }
        }

        // SHOW_HELP_DIALOG is 0, the same code HelpActivityClickListener uses to show its contact
        // dialog.
        clickListener.setOnClickListener(HelpActivityClickListener(this,SHOW_HELP_DIALOG))

    }
    override fun onBackPressed(){
        // Steps back through pages visited inside the WebView; the activity closes only when there
        // is no history left.
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val SHOW_HELP_DIALOG = 0
    }
}
