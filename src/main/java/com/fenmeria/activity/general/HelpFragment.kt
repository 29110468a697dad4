/*
 * Fragment form of the help screen. It inflates the same layout as the activity and loads a help
 * page chosen by flavour and language into a WebView that keeps links in place. The progress bar
 * is hidden when a page finishes. The floating button opens the contact dialog through
 * HelpFragmentClickListener with code 0. Through IOnBackPressed, back presses first step through
 * the WebView history.
 */
package com.fenmeria.activity.general

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.IOnBackPressed

import java.util.Locale

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class HelpFragment : Fragment(), IOnBackPressed{
    lateinit var webView : WebView
    var spinner : ProgressBar? = null
    var showOrHideWebViewInitialUse = "show"
    val log: Logger = LoggerFactory.getLogger(HelpFragment::class.java)

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //When a fragment starts, this is the content view where you see the UI
        val view = inflater.inflate(R.layout.fragment_help_fragment, container,false)
        webView = view.findViewById(R.id.webView)
        spinner = view.findViewById(R.id.progressBar)
        val clickListener: FloatingActionButton = view.findViewById(R.id.fbtnhelp)
        // Writes 1000 into the shared AppData.fragmentPos each time this view is created.
        AppData.fragmentPos = 1000

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                spinner!!.visibility = View.GONE
            }

            // Loading the URL here and returning true keeps followed links inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        val webSettings: WebSettings = webView.settings
        webSettings.domStorageEnabled = true
        // Combined with clearCache(true) below, pages always come from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.clearCache(true)

        val lang: String = Locale.getDefault().language

        // Compares the literal with the two BUPOS flavour descriptions; only the first comparison
        // ignores case. A match picks the first pair of pages.
        if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) ||
            "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
            // Turkish has its own path; other languages pass their ISO code, so French gives
            // lang=fr.
            if (lang == "tr") {
                webView!!.loadUrl("https://help-two.example/tr/marketpos-yardim-merkezi/")
            } else {
                webView!!.loadUrl("https://help-two.example/marketpos-help-center?lang=" + lang)
            }
        } else {
            if (lang == "tr") {
                webView!!.loadUrl("https://help-one.example/tr/repos-yardim-merkezi")
            } else {
                webView!!.loadUrl("https://help-one.example/en-repos-help-center?lang="+lang)
            }
        }

        // classId 0 matches SHOW_DIALOG in HelpFragmentClickListener, so the button opens the
        // contact dialog.
        clickListener.setOnClickListener(HelpFragmentClickListener(this,classId = 0))

        return view
    }

    /**
     * Goes back one page when the WebView has history, and returns false in every case, whether or
     * not it navigated.
     */
    override fun onBackPressed(): Boolean
    {
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        }
        return false
    }

}
