/*
 * Lists the signed-in user's purchases for the preferred store, with pull-to-refresh and a cart
 * badge. With a stored token, onCreateView looks up the content, empty, loading and error layouts
 * and starts a PurchaseHistoryTask. Without one it opens sign-in tagged with the purchase history
 * tab, and those layouts stay unset. The inner task fetches the purchase list in the background,
 * then on the main thread either hands the result to showPurchases or switches to the error
 * layout. Whether a pull started the task decides which loading indicator it drives.
 */
package app.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ui.adapter.PurchaseHistoryListAdapter;

import io.applova.clermont.app.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.PurchaseHistoryResponse;
import io.jalrivik.basic.util.helper.CartHelper;

import app.util.AppPreferences;

public class PurchaseHistoryFragment extends Fragment {

    PurchaseHistoryTask historyTask;
    PurchaseHistoryListAdapter purchaseAdapter;
    LinearLayout contentView;
    LinearLayout loadingView;
    LinearLayout emptyView;
    LinearLayout errorView;
    ListView purchaseListView;
    String authToken;
    /**
     * Read from the ORDER_TRX_ID_INTENT argument when present, otherwise null. Each task receives
     * it as its businessId, and from there it reaches the list adapter as preferredBusiness.
     */
    private String orderTrxId = null;
    private FloatingActionButton cartFab;
    private TextView cartCount;


    public static PurchaseHistoryFragment newInstance() {
		PurchaseHistoryFragment f = new PurchaseHistoryFragment();
		return f;
	}

    /**
     * Hides any earlier error, then shows either the content or the empty layout depending on list
     * size. An adapter is created and set in both cases, so each successful load fully replaces
     * the previous rows.
     */
    private void showPurchases(PurchaseHistoryResponse purchaseHistoryResponse, String preferredBusiness) {

        errorView.setVisibility(View.GONE);
        if(purchaseHistoryResponse.getPurchases().isEmpty()){
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        purchaseAdapter = new PurchaseHistoryListAdapter(getActivity(), purchaseHistoryResponse.getPurchases(), preferredBusiness);
        purchaseListView.setAdapter(purchaseAdapter);

    }

    private void openSignIn() {
        Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
        signInIntent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.PURCHASE_HISTORY.toString());
        startActivity(signInIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PurchaseHistoryFragment", "OnCreateView PurchaseHistoryFragment");
        View view = inflater.inflate(R.layout.purchase_history_view, container, false);

        if(getArguments() != null)
        {
            orderTrxId = getArguments().getString("ORDER_TRX_ID_INTENT");
        }

        authToken = AppPreferences.getUserToken(getActivity());

        // Layouts are looked up only when signed in, because the task and its callbacks are the
        // only code here that uses them.
        if (!authToken.isEmpty()) {
            errorView = view.findViewById(R.id.purchaseHistoryError500);
            contentView = view.findViewById(R.id.purchaseHistoryContent);
            emptyView = view.findViewById(R.id.purchaseHistoryEmpty);
            loadingView = view.findViewById(R.id.purchasesLoadingView);
            purchaseListView = view.findViewById(R.id.itemListOrder);

            final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshPage);
            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.theme_main_color)
                    , getActivity().getResources().getColor(R.color.theme_main_color_dark));

            // Each pull creates a new task that carries refreshLayout. When that task finishes, it
            // stops the pull spinner instead of touching the loading layout.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    historyTask = new PurchaseHistoryTask(getActivity(), purchaseAdapter, purchaseListView, orderTrxId, refreshLayout, loadingView);
                    historyTask.execute("");
                }
            });
            // The first load passes a null refreshLayout, which marks it as the case that shows
            // and later hides loadingView.
            historyTask = new PurchaseHistoryTask(getActivity(), purchaseAdapter, purchaseListView, orderTrxId, null, loadingView);
            historyTask.execute("");
        } else {
			openSignIn();
		}

        // Looked up after the token branch, so the badge exists even when the user is not signed
        // in. Tapping it asks MainActivity to show the purchase history screen.
        cartFab = view.findViewById(R.id.cartActionFab);
        cartCount = view.findViewById(R.id.cartItemCount);
        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showPurchaseHistoryFragment();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_purchase_history);
        // Skipped if onCreateView has not set cartFab. With 2 cart items the button shows with the
        // label "2"; with 0 items both are hidden.
        if(cartFab != null) {
            int itemCount = CartHelper.getItemCount(getContext());
            if(itemCount == 0){
                cartFab.setVisibility(View.GONE);
                cartCount.setVisibility(View.GONE);
            }else{
                cartFab.setVisibility(View.VISIBLE);
                cartCount.setText(String.valueOf(itemCount));
                cartCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-static inner task, so onPostExecute can reach the fragment's layouts and
     * showPurchases. The constructor stores which indicator to drive and the business id forwarded
     * to showPurchases.
     */
    public class PurchaseHistoryTask extends AsyncTask<String, Activity, Object> {

        private Activity activity;
        private SwipeRefreshLayout refreshLayout;
        private LinearLayout loadingView;
        PurchaseHistoryListAdapter adapter;
        ListView listView;
        String businessId;

        public PurchaseHistoryTask(Activity activity, PurchaseHistoryListAdapter adapter, ListView listView, String businessId, SwipeRefreshLayout refreshLayout, LinearLayout loadingView) {
            this.activity = activity;
            this.adapter = adapter;
            this.listView = listView;
            this.businessId = businessId;
            this.refreshLayout = refreshLayout;
            this.loadingView = loadingView;
        }

        @Override
        @SuppressLint("LongLogTag")
        protected Object doInBackground(String... params) {
            // Stays null if any exception is thrown, and onPostExecute turns null into the error
            // layout.
            Object purchaseHistoryResponse = null;
            try {
                String authorizationToken = AppPreferences.getUserToken(getActivity());
                // Requests up to 10000 purchases starting at offset 0, with the preferred store id
                // filled into the path.
                String GET_USER_HISTORY_URL = "/business/%s/purchases/lookup/start/0/limit/10000";
                String fullPath = String.format(GET_USER_HISTORY_URL, AppPreferences.getPreferredStore(activity));
                Log.d("PurchaseHistoryAsyncTask", "Sending Request To [" + fullPath + "]");
                RestClient restClient = new RestClient(activity);
                purchaseHistoryResponse = restClient.getObjectWithAuthorization(fullPath, authorizationToken, PurchaseHistoryResponse.class);
                final String res = purchaseHistoryResponse.toString();
                Log.d("JSON", "JSON object recieved in Async Task  \n >> " + res);
            } catch (Exception e) {
                Log.d("PurchaseHistoryAsyncTask", e.getMessage(), e.fillInStackTrace());
            }

            return purchaseHistoryResponse;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // A null refreshLayout means this is the first load, so the full loading layout is
            // hidden. For a pull, only a running spinner is stopped.
            if(refreshLayout==null) {
                loadingView.setVisibility(View.GONE);
            }
            if(refreshLayout !=null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            // Null and any object that is not a PurchaseHistoryResponse fall through to the error
            // layout. A valid response returns early after being shown.
            if (object == null) {
                Log.d("PurchaseHistoryAsyncTask", activity.getString(R.string.internal_error));
            } else if (object instanceof PurchaseHistoryResponse) {
                final PurchaseHistoryResponse purchaseHistoryResponse = (PurchaseHistoryResponse) object;
                showPurchases(purchaseHistoryResponse, businessId);
                return;
            }
            errorView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Only the first load shows loadingView, because a pull already displays the swipe
            // spinner.
            if(refreshLayout==null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

    }
}
