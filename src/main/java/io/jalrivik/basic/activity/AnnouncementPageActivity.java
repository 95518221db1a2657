/*
 * Shows one announcement: its title comes from the intent or a default string, and its HTML
 * content is wrapped in a page template and drawn in a WebView. Empty content shows the empty view
 * instead. Any link tapped in the page is sent to openLink and opened in a custom tab. The action
 * bar's up button closes the screen.
 */
package io.jalrivik.basic.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

/**
 * One news announcement shown in the app: ANNOUNCEMENT_PAGE_TITLE is the screen title and
 * ANNOUNCEMENT_PAGE_CONTENT the page, an HTML fragment drawn in a WebView. Links in the page open
 * in a custom tab rather than inside the page. With no content, an empty notice is shown.
 */
public class AnnouncementPageActivity extends BaseJalrivikActivity {

    /**
     * The content goes in at %s, and %% becomes a single percent sign through String.format.
     * Percent signs inside the content are safe because it is passed as an argument.
     */
    private static final String HTML_PAGE = "<html><head><meta name=\"viewport\" "
            + "content=\"width=device-width, initial-scale=1\"><style>body{margin:16px;"
            + "font-family:sans-serif;color:#212121;}img{max-width:100%%;height:auto;}</style>"
            + "</head><body>%s</body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_page_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String title = getIntent().getStringExtra("ANNOUNCEMENT_PAGE_TITLE");
        String content = getIntent().getStringExtra("ANNOUNCEMENT_PAGE_CONTENT");
        // A null or empty title falls back to the default title string.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.announcement_page_default_title) : title);

        WebView contentView = (WebView) findViewById(R.id.announcementPageContent);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.announcementPageEmptyView);
        // The method returns before the WebView client is set, so the WebView is never loaded when
        // there is no content.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Both overloads are overridden so that taps are caught on older and newer WebView APIs.
        // Returning true stops the WebView from navigating away itself.
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openLink(request.getUrl());
                return true;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(Uri.parse(url));
                return true;
            }
        });
        // With a null base URL, relative links in the content have no origin to resolve against.
        contentView.loadDataWithBaseURL(null, String.format(HTML_PAGE, content), "text/html", "UTF-8", null);
    }

    private void openLink(Uri uri) {
        // A fresh default custom tab is built for each link.
        new CustomTabsIntent.Builder().build().launchUrl(this, uri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
