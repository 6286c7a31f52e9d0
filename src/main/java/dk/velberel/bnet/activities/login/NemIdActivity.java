package dk.velberel.bnet.activities.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.api.UrlHandler;

/**
 * The NemID sign-in: the server's NemID page in a web view. Signing in there ends in a redirect to
 * an address carrying the session token (query parameter "token"), which is the result
 * (RESULT_OK, extra "token").
 */
public class NemIdActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every address the page navigates to is checked. One without a token loads
                // normally in the web view.
                String token = Uri.parse(url).getQueryParameter("token");
                if (token == null) {
                    return false;
                }
                // The first address with a token ends the sign-in. Returning true keeps the web
                // view from loading it.
                setResult(RESULT_OK, new Intent().putExtra("token", token));
                finish();
                return true;
            }
        });
        webView.loadUrl(UrlHandler.getBaseUrl() + "/nemid");
    }
}
