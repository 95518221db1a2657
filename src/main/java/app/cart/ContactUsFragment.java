/*
 * Builds the contact screen. onCreateView inflates the layout, wires the cart button and the brand
 * link, sets up social icons from the business info, and starts a ContactInfoTask on the new view.
 * Facebook links open in the native app when it is installed and enabled; the other link uses a
 * plain view intent. onResume refreshes the cart badge from CartHelper each time the fragment
 * returns, hiding the button and the count when the cart is empty.
 */
package app.cart;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.SocialMediaLink;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.ArrayList;

import app.checkout.ContactInfoTask;

public class ContactUsFragment extends Fragment {

    private static String TAG = ContactUsFragment.class.getName();
    /**
     * The widgets from this instance's onCreateView. onResume checks for null because they are
     * unset before any view exists.
     */
    private FloatingActionButton cartActionFab;
    private TextView cartItemCount;


    /**
     * Replaced with a new task on each onCreateView.
     */
    ContactInfoTask contactUsTask;

    /**
     * Returns the link of the last entry with id FACEBOOK, or null if there is none. The list must
     * be non-null; setupFindUsLinks checks this before calling.
     */
    private String getFacebookLink(BusinessInfo biz){
        String facebookLink = null;
        for (SocialMediaLink socialMediaLink : biz.getSocialMediaLinks()){
            if (socialMediaLink.getId().equals("FACEBOOK")){
                facebookLink = socialMediaLink.getLink();
            }
        }
        return facebookLink;
    }

    private String getTwitterLink(BusinessInfo biz){
        String twitterLink = null;
        for (SocialMediaLink socialMediaLink : biz.getSocialMediaLinks()){
            if (socialMediaLink.getId().equals("TWITTER")){
                twitterLink = socialMediaLink.getLink();
            }
        }
        return twitterLink;
    }

    /**
     * The section appears only when the normal business info has at least one social link. Each
     * icon without a matching link is hidden, while its listener is still set. A null link is
     * never clicked because its icon is GONE.
     */
    private void setupFindUsLinks(View view){
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(getContext());
        LinearLayout findUsView = (LinearLayout) view.findViewById(R.id.findUsView);
        ImageView findUsFacebook = (ImageView) view.findViewById(R.id.findUsFacebook);
        ImageView findUsTwitter = (ImageView) view.findViewById(R.id.findUsTwitter);

        if (businessInfo.getSocialMediaLinks() != null && businessInfo.getSocialMediaLinks().size() > 0) {
            findUsView.setVisibility(View.VISIBLE);
            String facebookLink = getFacebookLink(businessInfo);
            String twitterLink = getTwitterLink(businessInfo);
            if (facebookLink == null){
                findUsFacebook.setVisibility(View.GONE);
            }

            if (twitterLink == null){
                findUsTwitter.setVisibility(View.GONE);
            }

            findUsFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFacebookPage(facebookLink);
                }
            });

            findUsTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(twitterLink);
                }
            });
        } else {
            findUsView.setVisibility(View.GONE);

        }
    }

    /**
     * A successful lookup means installed, and NameNotFoundException means not installed; the
     * returned info is discarded.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static Intent buildFacebookIntent(PackageManager pm,String facebookUrl) {
        Uri uri = Uri.parse(facebookUrl);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" +  facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static ContactUsFragment newInstance(){
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }


    /**
     * When the app is installed, an ActivityNotFoundException is swallowed and the click then does
     * nothing. Otherwise the page opens through a generic view intent.
     */
    private void openFacebookPage(String url){

        PackageManager packageManager = getContext().getPackageManager();

        boolean isInstalled = isPackageInstalled("com.facebook.katana", getContext());

        if (isInstalled) {
            Log.d(TAG, "User Have Facebook app Installed");
            try {
                //Open the native Facebook app
                startActivity(buildFacebookIntent(packageManager, url));

            } catch (ActivityNotFoundException exc) {
            }

        } else {
            //If Facebook app is not installed, open it in Web browser instead then
            Intent startFacebookBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(startFacebookBrowser);
        }
    }

    /**
     * Passes any URL to a plain view intent; here it serves the Twitter icon.
     */
    private void openUrl(String url){
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(twitterIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContactUsFragment", "OnCreateView ContactUsFragment");
        View view = inflater.inflate(R.layout.contact_us_layout, container, false);
        cartActionFab = (FloatingActionButton) view.findViewById(R.id.cartActionFab);
        cartItemCount = (TextView) view.findViewById(R.id.cartItemCount);
        // The click casts the host to MainActivity, so this fragment has to be hosted there for
        // the button to work.
        cartActionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showPurchaseHistoryFragment();
            }
        });

        LinearLayout jalrivikBrandText = (LinearLayout) view.findViewById(R.id.jalrivikBrandText);
        jalrivikBrandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.jalrivik_web_link)));
                startActivity(webIntent);
            }
        });


        setupFindUsLinks(view);

        // The task receives an empty list together with the inflated view.
        ArrayList<String> cardList = new ArrayList<String>();

        contactUsTask = new ContactInfoTask(getActivity(),view, cardList);
        // Started once per created view with a single empty-string argument.
        contactUsTask.execute("");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_contact_us);
        if(cartActionFab != null){
            int itemCount = CartHelper.getItemCount(getContext());
            // An empty cart hides both the button and the badge; for example, 3 items shows the
            // button with the badge reading "3".
            if (itemCount == 0){
                cartActionFab.setVisibility(View.GONE);
                cartItemCount.setVisibility(View.GONE);
            } else {
                cartActionFab.setVisibility(View.VISIBLE);
                cartItemCount.setText(String.valueOf(itemCount));
                cartItemCount.setVisibility(View.VISIBLE);
            }
        }

    }
}
