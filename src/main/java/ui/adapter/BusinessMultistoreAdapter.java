/*
 * Shows a list of businesses sorted by name, with each row's background chosen by its place in the
 * list and a tag on the row whose id matches the selected business. setBusinesses sorts the given
 * list in place and keeps it as the row data, and setSelectedBusiness picks which row shows the
 * tag. Tapping a row first passes that business to the select listener, then starts a
 * BusinessCachingAsyncTask with the Realm and cache helper opened in the constructor and a handler
 * that redirects to MainActivity. The extras, layouts and title view set before a tap shape that
 * handler.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.BusinessSelectListener;

import app.melvitro.RealmProvider;
import app.util.AsyncFlowHandler;
import app.checkout.BusinessCachingAsyncTask;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.realm.Realm;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BusinessMultistoreAdapter extends RecyclerView.Adapter<BusinessMultistoreAdapter.BusinessViewHolder> {

    /**
     * Row data, held by reference and sorted in place by setBusinesses; null until then, which
     * getItemCount reports as zero rows.
     */
    private List<BusinessInfoResponse> businesses;
    private BusinessSelectListener<BusinessInfoResponse> selectListener;
    private static String TAG = BusinessStoreAdapter.class.getName();
    private Context context;
    /**
     * Only decides which row shows the last-access tag; rows are matched by business id, not by
     * object identity.
     */
    private BusinessInfoResponse selectedBusiness;
    private Map<String, String> extraParams;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private TextView titleView;
    private String source;
    private Realm realm;
    private BusinessCacheDateAccessHelper cacheHelper;

    public BusinessMultistoreAdapter(Context context, BusinessSelectListener<BusinessInfoResponse> selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        // The Realm is opened once per adapter and handed to every caching task that a tap starts.
        realm = RealmProvider.openRealm(context);
        cacheHelper = new BusinessCacheDateAccessHelper(context);
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setTopLayout(LinearLayout topLayout) {
        this.topLayout = topLayout;
    }

    public void setBottomLayout(LinearLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getItemCount() {
        if (this.businesses != null) {
            return this.businesses.size();
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id belongs to a slot in the list, not to the business
        // shown in it.
        return position;
    }

    @Override
    public void onBindViewHolder(BusinessViewHolder holder, int position) {
        // Relies on setBusinesses having been called; while businesses is null getItemCount is
        // zero, so no row is bound.
        BusinessInfoResponse business = this.businesses.get(position);
        markSelected(holder, business.getBusinessId());

        holder.nameText.setText(business.getBusinessName());
        holder.addressText.setText(business.getAddress());

        Drawable background;
        // Background by place: a lone item gets the single style, the first of several the top
        // style, the last the bottom style, the rest the middle style. For three items, positions
        // 0, 1 and 2 get top, middle and bottom; the top and middle rows show the separator, the
        // bottom row hides it, and the single style leaves it untouched.
        if (position == 0) {
            if (businesses.size() == 1) {
                background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_single_style);
                holder.mainLayout.setBackground(background);
            } else {
                background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_top_style);
                holder.mainLayout.setBackground(background);
                holder.separator.setVisibility(View.VISIBLE);
            }

        } else if (position == businesses.size() - 1) {
            background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_bottom_style);
            holder.mainLayout.setBackground(background);
            holder.separator.setVisibility(View.GONE);
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_middle_style);
            holder.mainLayout.setBackground(background);
            holder.separator.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            if (businesses.size() == 1) {
                background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_single_style);
                holder.mainLayout.setBackground(background);
            } else {
                background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_top_style);
                holder.mainLayout.setBackground(background);
                holder.separator.setVisibility(View.VISIBLE);
            }

        } else if (position == businesses.size() - 1) {
            background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_bottom_style);
            holder.mainLayout.setBackground(background);
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.business_stores_listview_middle_style);
            holder.mainLayout.setBackground(background);
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the tag on the row whose id equals the selected business id and hides it on all
     * others; with no selected business neither branch runs, so a recycled row keeps the tag state
     * from its previous bind.
     */
    private void markSelected(BusinessViewHolder holder, String currentBusinessId) {
        if (selectedBusiness != null) {
            String selectedBusinessId = selectedBusiness.getBusinessId();
            if (selectedBusinessId.equals(currentBusinessId) == true) {
                holder.lastAccessTag.setVisibility(View.VISIBLE);
            } else {
                holder.lastAccessTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the item layout's own root params are dropped; the
        // explicit params give full width and content height.
        View itemView = inflater.inflate(R.layout.activity_business_multistore_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        itemView.setLayoutParams(layoutParams);
        return new BusinessViewHolder(itemView);
    }

    public void setBusinesses(List<BusinessInfoResponse> businesses) {
        this.businesses = businesses;
        // The field is set first and the same list is then sorted in place, so the caller's list
        // also ends up in name order; no notify call is made here, so the owner must refresh the
        // view.
        sortBusinesses(businesses);
    }

    public void sortBusinesses(List<BusinessInfoResponse> businessList) {
        // Sorts by business name with String.compareTo, which is case-sensitive: "Zeta" sorts
        // before "alpha". A null name throws NullPointerException.
        Collections.sort(businessList, (a, b) -> compareByName(a, b));
    }

    private static int compareByName(final BusinessInfoResponse business1, final BusinessInfoResponse business2) {
        return business1.getBusinessName().compareTo(business2.getBusinessName());
    }

    public void setSelectedBusiness(BusinessInfoResponse selectedBusiness) {
        this.selectedBusiness = selectedBusiness;
    }

    public class BusinessViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, addressText, lastAccessTag;
        LinearLayout mainLayout;
        View separator;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.storeName);
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.mainView);
            this.addressText = (TextView) itemView.findViewById(R.id.storeLocation);
            this.lastAccessTag = (TextView) itemView.findViewById(R.id.lastAccessTag);
            this.separator = (View) itemView.findViewById(R.id.sepertor);

            View.OnClickListener selectClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or not yet laid out has no adapter position; the tap is
                    // then ignored rather than indexing the list with -1.
                    int adapterId = getAdapterPosition();
                    if (adapterId == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BusinessInfoResponse selectedBusiness = businesses.get(adapterId);
                    BusinessSelectListener actionCallBack = selectListener;
                    actionCallBack.accept(selectedBusiness);

                    AsyncFlowHandler redirectHandler = buildRedirectHandler();
                    // Each tap builds its own task and handler, while all of them share the
                    // adapter's Realm and cache helper.
                    BusinessCachingAsyncTask businessCache = new BusinessCachingAsyncTask(context, realm, cacheHelper, redirectHandler);
                    businessCache.execute("");
                }

                // Extras are passed only when set, and the progress setup applies only when a top
                // layout was given; the bottom layout and title view are then passed as they are,
                // even if null.
                private AsyncFlowHandler buildRedirectHandler() {
                    AsyncFlowHandler redirectHandler = new AsyncFlowHandler();
                    redirectHandler.setContext(context);
                    redirectHandler.setRedirection(MainActivity.class);

                    if (extraParams != null) {
                        redirectHandler.setIntentExtraValues(extraParams);
                    }
                    if (topLayout != null) {
                        redirectHandler.setProgressBar(topLayout);
                        redirectHandler.setProgressRequired(true);
                        redirectHandler.setContentView(bottomLayout);
                        redirectHandler.setMessageView(titleView);
                    }

                    return redirectHandler;
                }
            };

            itemView.setOnClickListener(selectClick);
        }
    }
}
