package app.bravelor.scowl.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

// Shows the page that the remote-config gate stored under RESPONSE
class BlankActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        getSharedPreferences("saved_text", MODE_PRIVATE).getString("RESPONSE", null)?.let { webView.loadUrl(it) }
    }
}
