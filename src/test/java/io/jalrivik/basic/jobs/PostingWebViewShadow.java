package io.jalrivik.basic.jobs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: a WebView that is told to POST a form (postUrl) remembers the URL and the form,
 * as Robolectric's WebView does for a plain load, so that the test's browser can send them.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {

    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public byte[] getPostedData() {
        return postedData;
    }
}
