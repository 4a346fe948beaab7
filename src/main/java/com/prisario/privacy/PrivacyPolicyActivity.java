/*
 * Opens a full-screen web page for a privacy policy. start passes the config in the intent, and
 * onCreate reads it back to set the toolbar title and load the URL for the default locale. The
 * back key first steps back through the page history and closes the screen only when there is none
 * left.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import free.mediaplayer.hd.video.player.R;
import privacy.PrivacyPolicyConfig;

/**
 * Shows the privacy policy page named by a PrivacyPolicyConfig.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private static final String EXTRA_CONFIG = "privacy_policy_config";

    private WebView webView;

    public static void start(Activity activity, PrivacyPolicyConfig config) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        // The config travels as a Serializable extra and is read back with getSerializableExtra
        // under the same key.
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_activity_privacy_policy);
        PrivacyPolicyConfig config = (PrivacyPolicyConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        Toolbar toolbar = findViewById(R.id.h5_policy_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.h5_policy_web);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Without a config, or when the config has no URL for the default locale, the title and
        // the page stay as the layout left them.
        if (config != null) {
            toolbar.setTitle(config.getTitle());
            String url = config.getUrl(Locale.getDefault());
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
