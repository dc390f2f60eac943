/*
 * Shows one web page in a portrait-locked WebView. The page address and an optional title come
 * from the starting intent's "url" and "name" extras, the same extras SetFragment sends.
 * JavaScript is enabled. HelloWebViewClient keeps link navigation inside this WebView and hands
 * tel: links to the dialer.
 */
package net.taldano.bjcamera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    public static final String TAG = "XDY";
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_webview);

        TextView tvTitle = findViewById(R.id.navigation_title);

        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A secure page loads no plain-HTTP scripts or frames. setMixedContentMode exists only
        // from API 21; older versions keep their default mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        Intent intent = getIntent();
        if (intent != null){
            String url = intent.getStringExtra("url");
            webview.loadUrl(url);

            String name = intent.getStringExtra("name");
            // Without a "name" extra, the title keeps the text set in the layout.
            if (name != null){
                tvTitle.setText(name);
            }
        }
        webview.setWebViewClient(new HelloWebViewClient());
    }


    /**
     * Closes the page. It is public and takes a View so it can serve as a click handler.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                view.reload();
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
