/*
 * Shows a page in a WebView, taking the address and screen title from the fragment arguments. A
 * loading view is hidden once the page has finished loading.
 */
package app.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class MerchantViewFragment extends Fragment {

    /**
     * These defaults stay in place when no arguments were supplied.
     */
    String settingUrl = "";
    String settingTitle = "";

    public static MerchantViewFragment newInstance() {
        MerchantViewFragment fragment = new MerchantViewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.activity_main_merchant_view, container,
                false);
        if(getArguments()!=null) {
            settingUrl = getArguments().getString("MERCHANT_SETTING_URL");
            settingTitle = getArguments().getString("MERCHANT_SETTING_TITLE");
        }
        WebView settingsWebView = (WebView) rootView.findViewById(R.id.merchatView);
        final LinearLayout loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

        settingsWebView.loadUrl(settingUrl);
        // onPageFinished hides the loading view and makes the web view visible.
        settingsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                settingsWebView.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the activity title is reapplied whenever this screen comes back
        // to the foreground.
        getActivity().setTitle(settingTitle);
    }

}
