/*
 * Shows one web page in a WebView and swaps it for a text message whenever the network is reported
 * down or the page itself fails to load. onCreate sets up the WebView, starts the load, then
 * applies the current connection state once. After that, the inherited monitor calls
 * onConnectivityStatusChanged on each change, and a report of being online reloads the page. Back
 * presses walk the WebView's history before leaving the activity.
 */
package com.dranetec.universal4web

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

class MadeforyouActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<WebView>(R.id.mainwebview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.mainwebview).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.mainwebview).settings.useWideViewPort = true
        // On a load error of the page itself, the page is hidden and the error's text replaces the
        // connection message. A failed image or script leaves the page shown.
        findViewById<WebView>(R.id.mainwebview).webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only a main-frame request or a null request falls through; false means a
                // subresource failed.
                if (request?.isForMainFrame == false) return
                findViewById<WebView>(R.id.mainwebview).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.connectivityTextView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.connectivityTextView).text = error?.description
            }
        }
        // Default message, kept when the connection check below reports offline.
        findViewById<TextView>(R.id.connectivityTextView).text = getString(R.string.error_connection)
        findViewById<WebView>(R.id.mainwebview).loadUrl("https://www.portal.example/?app=si")

        // Applied once here with whatever isNetworkAvailable returns; a null monitor counts as
        // offline.
        onConnectivityStatusChanged(connectionMonitor?.isNetworkAvailable() ?: false)
    }

    override fun onConnectivityStatusChanged(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            findViewById<WebView>(R.id.mainwebview).visibility = View.VISIBLE
            // Reloading lets a page that failed while offline load again once a network is
            // reported.
            findViewById<WebView>(R.id.mainwebview).reload()
            findViewById<TextView>(R.id.connectivityTextView).visibility = View.GONE
        } else {
            findViewById<WebView>(R.id.mainwebview).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.connectivityTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.connectivityTextView).text = getString(R.string.error_connection)
        }
    }
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.mainwebview).canGoBack()) {
            findViewById<WebView>(R.id.mainwebview).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
