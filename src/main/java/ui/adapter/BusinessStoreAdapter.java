/*
 * Lists stores in a RecyclerView in one of two modes, chosen once from the store-front sorting
 * method read in the constructor. In the state modes ("STATE_BASED" or
 * "ALPHABETICAL,STATE_BASED"), each row shows the state name of an entry in stateBusinesses.
 * Tapping a state row opens BusinessStoresSortedActivity with that state and the extras. In the
 * other mode, each row shows a business from businesses with its address, marker, services and
 * open or closed tag. Tapping a business row calls onSelected and then runs a
 * BusinessCachingAsyncTask, which shares this adapter's Realm and cache helper and redirects to
 * MainActivity. The same mode test picks the item count, the inflated layout and the bind path, so
 * the caller must fill the list that matches the mode.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresSortedActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.BusinessDeliveryHourHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.Realm;

import app.checkout.BusinessCachingAsyncTask;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.AsyncFlowHandler;
import app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.annimon.stream.function.Consumer;

public class BusinessStoreAdapter extends RecyclerView.Adapter<BusinessStoreAdapter.BusinessViewHolder> {

    private final Context context;
    /**
     * Rows of the non-state mode. setBusinesses sorts this list by name in place, and the click
     * handler reads it again by adapter position.
     */
    private List<BusinessInfoResponse> businesses;
    /**
     * Rows of the state modes, one per entry. setStateBusinesses sorts it by state name in place,
     * and each row shows only that state.
     */
    private List<BusinessInfoResponse> stateBusinesses;
    private Consumer<BusinessInfoResponse> onSelected;
    /**
     * Opened in the constructor and handed to every BusinessCachingAsyncTask started from a
     * business row.
     */
    private Realm realm;
    private BusinessCacheDateAccessHelper cacheHelper;
    private Map<String,String> extras;
    /**
     * Read only once, in the constructor. It is compared by exact, case-sensitive equals against
     * the two SortingMethod values.
     */
    private String sortingMethod;
    /**
     * The row whose business ID equals this one shows its lastAccessTag. When this is null, no row
     * shows the tag.
     */
    private BusinessInfoResponse selectedBusiness;
    /**
     * An adapter-level view, separate from each holder's lastAccessTag. It is given to the flow
     * handler as its message view.
     */
    private TextView lastAccessTag;
    /**
     * When non-null, turns on progress display in the flow handler and also passes footerView and
     * lastAccessTag to it.
     */
    private LinearLayout headerView;
    private String state;
    /**
     * When true, businesses that are not food trucks show the building marker instead of the
     * location marker.
     */
    private boolean foodTruckMode = false;
    private LinearLayout footerView;

    /**
     * The sorting method is fixed here, so a configuration change after construction does not
     * switch this adapter's mode.
     */
    public BusinessStoreAdapter(Context context, Consumer<BusinessInfoResponse> onSelected) {
        this.context = context;
        this.onSelected = onSelected;
        this.realm = RealmProvider.openRealm(context);
        this.cacheHelper = new BusinessCacheDateAccessHelper(context);
        this.sortingMethod = BusinessHelper.StoreFrontConfigs.getSortingMethod(context);
    }

    public void setFoodTruckMode(boolean foodTruckMode) {
        this.foodTruckMode = foodTruckMode;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setSelectedBusiness(BusinessInfoResponse selectedBusiness) {
        this.selectedBusiness = selectedBusiness;
    }

    public void setLastAccessTag(TextView lastAccessTag) {
        this.lastAccessTag = lastAccessTag;
    }

    public void setHeaderView(LinearLayout headerView) {
        this.headerView = headerView;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Keeps the caller's list reference and sorts it in place, so every entry needs non-null
     * address details and a non-null state. No change notification is sent.
     */
    public void setStateBusinesses(List<BusinessInfoResponse> stateBusinesses) {
        this.stateBusinesses = stateBusinesses;
        sortByState(stateBusinesses);
    }

    /**
     * Each bind step sets both the shown and the hidden state of its views, because holders are
     * recycled and would otherwise keep the previous business's visibility or typeface.
     */
    public void bindBusiness(BusinessViewHolder holder, int position) {
        BusinessInfoResponse business = businesses.get(position);
        highlightLastAccess(holder, business.getBusinessId());
        holder.storeName.setText(business.getBusinessName());
        bindAddress(holder.storeLocation, business.getAddress());
        bindMarkers(business, holder.locationMarker, holder.foodTruckMarker, holder.buildingMarker);
        bindServices(business, holder.availableServicesContainer, holder.availableServicesList);
        bindOpenStatus(business, holder.storeOpenedTag, holder.storeClosedTag, holder.foodTruckTag);
        bindBackground(position, holder.mainView, holder.separator, businesses.size());
        bindBackground(position, holder.mainView, holder.separator, businesses.size());
    }

    /**
     * The state layout only has the name, background, separator and tag views, so only the state
     * name and background are bound.
     */
    public void bindStateItem(BusinessViewHolder holder, int position) {
        BusinessInfoResponse business = stateBusinesses.get(position);
        holder.storeName.setText(business.getAddressDetails().getState());
        bindBackground(position, holder.mainView, holder.separator, stateBusinesses.size());
        bindBackground(position, holder.mainView, holder.separator, stateBusinesses.size());
    }

    /**
     * Every bind resets the tag to GONE for non-matching rows, so a recycled holder never shows a
     * stale tag. The selected business needs a non-null ID for the equals call.
     */
    private void highlightLastAccess(BusinessViewHolder holder, String id) {
        if (selectedBusiness!=null && selectedBusiness.getBusinessId().equals(id)) {
            holder.lastAccessTag.setVisibility(View.VISIBLE);
        }
        else {
            holder.lastAccessTag.setVisibility(View.GONE);
        }
    }

    private void bindAddress(TextView storeLocation, String address) {
        // A null or empty address shows the localized placeholder text in italics.
        if (address == null || address.isEmpty()) {
            storeLocation.setTypeface(null, Typeface.ITALIC);
            address = context.getResources().getString(R.string.address_not_available_text);
        }
        else {
            // The typeface is reset to NORMAL because a recycled row may still be italic from a
            // row that had no address.
            storeLocation.setTypeface(null, Typeface.NORMAL);
        }
        storeLocation.setText(address);
    }

    /**
     * Food-truck businesses hide the whole services strip. Other businesses get a fresh horizontal
     * AvailableServiceAdapter whenever they have at least one label.
     */
    private void bindServices(BusinessInfoResponse business, LinearLayout availableServicesContainer, RecyclerView availableServicesList) {
        if (BusinessHelper.isFoodTruckBusiness(business.getPluginSummary())) {
            availableServicesContainer.setVisibility(View.GONE);
        }
        else {
            availableServicesContainer.setVisibility(View.VISIBLE);
            List<String> services = getServiceLabels(business);
            if (!services.isEmpty()) {
                AvailableServiceAdapter availableServiceAdapter = new AvailableServiceAdapter(services);
                availableServicesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                availableServicesList.setAdapter(availableServiceAdapter);
            }
        }
    }

    /**
     * Store-front pick-up types replace the generic pick-up label when there are any, and the
     * delivery label always comes last. For example, pick-up types A and B plus delivery give [A,
     * B, delivery label]; pick-up with no types and no delivery gives [pick-up label]; neither
     * service gives an empty list.
     */
    private List<String> getServiceLabels(BusinessInfoResponse business) {
        List<String> services = new ArrayList<>();
        String languageCode = AppPreferences.getLanguageCode(context);
        // The fixed labels are read through a context built for the language preference, while the
        // pick-up types are fetched with the plain context.
        Context localized = LocaleUtils.createLocalizedContext(context, languageCode);

        if (business.isPickUpSupported()) {
            List<String> pickupTypes = BusinessHelper.getAvailablePickUpTypes(business.getStoreFrontConfigurations(), context);
            if (!pickupTypes.isEmpty()) {
                services.addAll(pickupTypes);
            }
            else {
                services.add(localized.getString(AvailableService.PICK_UP.getStringResId()));
            }
        }
        if (business.isDeliverySupported()) {
            services.add(localized.getString(AvailableService.DELIVERY.getStringResId()));
        }
        return services;
    }

    /**
     * Three cases. A food-truck business shows the truck marker. Any other business shows the
     * building marker in food-truck mode and the location marker otherwise.
     */
    private void bindMarkers(BusinessInfoResponse business, ImageView locationMarker, ImageView foodTruckMarker, ImageView buildingMarker) {
        if (BusinessHelper.isFoodTruckBusiness(business.getPluginSummary())) {
            foodTruckMarker.setVisibility(View.VISIBLE);
            locationMarker.setVisibility(View.GONE);
        }
        else if (foodTruckMode) {
            buildingMarker.setVisibility(View.VISIBLE);
            foodTruckMarker.setVisibility(View.GONE);
            locationMarker.setVisibility(View.GONE);
            // Returns early because this branch has already set all three markers. The other two
            // branches fall through to hide the building marker.
            return;
        }
        else {
            locationMarker.setVisibility(View.VISIBLE);
            foodTruckMarker.setVisibility(View.GONE);
        }
        buildingMarker.setVisibility(View.GONE);
    }

    /**
     * The store counts as open when purchases are allowed and the current time is valid for at
     * least one supported collection method. For example, if pick-up hours match now but delivery
     * hours do not, a store with both methods shows as open.
     */
    private void bindOpenStatus(BusinessInfoResponse business, TextView storeOpenedTag, TextView storeClosedTag, TextView foodTruckTag) {
        BusinessInfo businessInfo = BusinessHelper.saveBusinessInfo(business);
        BusinessOpenHourHelper pickUpHelper = new BusinessOpenHourHelper(businessInfo,
                CollectionMethod.PICK_UP.name(), context);
        BusinessDeliveryHourHelper deliveryHourHelper = new BusinessDeliveryHourHelper(businessInfo,
                CollectionMethod.DELIVER.name(), context);

        Calendar now =  Calendar.getInstance();
        int day =  now.get(Calendar.DATE);
        // Calendar.MONTH is zero-based (January is 0). It is passed on unchanged to both hour
        // helpers.
        int month = now.get(Calendar.MONTH);
        int year = now.get(Calendar.YEAR);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        // Stays false when neither pick-up nor delivery is supported, so such a store always shows
        // the closed tag.
        boolean isOpenDelivery = false;
        if (BusinessHelper.isFoodTruckBusiness(business.getPluginSummary())) {
            foodTruckTag.setVisibility(View.VISIBLE);
        }
        else {
            foodTruckTag.setVisibility(View.GONE);
        }
        if (business.isPickUpSupported() && (business.isDeliverySupported())) {
            isOpenDelivery = (pickUpHelper.isThisValidTime(day,month, year, hour, minutes)
                    || deliveryHourHelper.isThisValidTime(day,month, year, hour, minutes));
        }
        else if (business.isPickUpSupported() && !business.isDeliverySupported()){
            isOpenDelivery = (pickUpHelper.isThisValidTime(day,month, year, hour, minutes));
        }
        else if (business.isDeliverySupported() && !business.isPickUpSupported()) {
            isOpenDelivery = (deliveryHourHelper.isThisValidTime(day,month, year, hour,minutes));
        }
        if (!business.isPurchaseAllowed() || !isOpenDelivery) {
            storeClosedTag.setVisibility(View.VISIBLE);
            storeOpenedTag.setVisibility(View.GONE);
        } else {
            storeOpenedTag.setVisibility(View.VISIBLE);
            storeClosedTag.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 is checked first, so a single-row list gets the top style. The bottom row hides
     * the separator.
     */
    private void bindBackground(int position, LinearLayout mainView, View separator, int size) {
        if (position == 0) {
            mainView.setBackground(ContextCompat.getDrawable(context, R.drawable.business_stores_listview_top_style));
            separator.setVisibility(View.VISIBLE);
        } else if (position == (size - 1)) {
            mainView.setBackground(ContextCompat.getDrawable(context, R.drawable.business_stores_listview_bottom_style));
            separator.setVisibility(View.GONE);
        } else {
            mainView.setBackground(ContextCompat.getDrawable(context, R.drawable.business_stores_listview_middle_style));
            separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * String.compareTo is case-sensitive, so uppercase letters sort before lowercase ones ("Zed"
     * comes before "apple"). A null name throws.
     */
    private static int compareByName(BusinessInfoResponse a, BusinessInfoResponse b) {
        return a.getBusinessName().compareTo(b.getBusinessName());
    }

    private static int compareByState(BusinessInfoResponse a, BusinessInfoResponse b) {
        return a.getAddressDetails().getState().compareTo(b.getAddressDetails().getState());
    }

    /**
     * Sorts in place, so the list passed in must be mutable.
     */
    public void sortByName(List<BusinessInfoResponse> businesses) {
        Collections.sort(businesses,(l,r) -> compareByName(l, r));
    }

    public void sortByState(List<BusinessInfoResponse> businesses) {
        Collections.sort(businesses, (l,r) -> compareByState(l, r));
    }

    @Override
    public int getItemCount() {
        // A list that is still null counts as zero rows, so the adapter can be attached before any
        // data is set.
        if (sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) || sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
            return (stateBusinesses != null) ?stateBusinesses.size() :0;
        }
        else return (businesses!= null)? businesses.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes when the list is re-sorted.
        return position;
    }

    @Override
    public void onBindViewHolder(BusinessViewHolder holder, int position) {
        if (sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) ||sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
            bindStateItem(holder, position);
        }
        else {
            bindBusiness(holder, position);
        }
    }

    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) || sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
            // Inflating with a null parent drops the layout root's XML params, which is why
            // full-width, wrap-content params are set explicitly below.
            view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_business_sorted_by_state_item, null);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_business_multistore_item, null);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new BusinessViewHolder(view);
    }

    /**
     * Sorts the caller's list by name in place and keeps that same reference. No change
     * notification is sent.
     */
    public void setBusinesses(List<BusinessInfoResponse> businesses) {
        this.businesses = businesses;
        sortByName(businesses);
    }

    public void setFooterView(LinearLayout footerView) {
        this.footerView = footerView;
    }

    /**
     * Maps each generic service to its label resource. The label is resolved through the
     * language-specific context in getServiceLabels.
     */
    private enum AvailableService {
        PICK_UP(R.string.available_services_pick_up),
        DELIVERY(R.string.available_services_delivery);

        private final int stringResId;

        AvailableService(int stringResId) {
            this.stringResId = stringResId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    private enum SortingMethod {
        STATE_BASED("STATE_BASED"),
        /**
         * This value is one string that contains a comma, and the configured method must equal it
         * exactly.
         */
        ALPHABETICAL_STATE_BASED("ALPHABETICAL,STATE_BASED");

        private final String value;

        SortingMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * An inner class, so it reads the adapter's current sortingMethod, lists, extras and views
     * when a row is created or clicked.
     */
    public class BusinessViewHolder extends RecyclerView.ViewHolder {

        TextView storeName;
        TextView storeLocation;
        TextView storeOpenedTag;
        TextView storeClosedTag;
        LinearLayout availableServicesContainer;
        View separator;
        LinearLayout mainView;
        TextView lastAccessTag;
        RecyclerView availableServicesList;
        ImageView locationMarker;
        ImageView foodTruckMarker;
        ImageView buildingMarker;
        TextView foodTruckTag;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            storeName = (TextView) itemView.findViewById(R.id.storeName);
            mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
            separator = itemView.findViewById(R.id.sepertor);
            lastAccessTag = (TextView) itemView.findViewById(R.id.lastAccessTag);

            if (!sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) || !sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
                storeLocation = (TextView) itemView.findViewById(R.id.storeLocation);
                availableServicesList = (RecyclerView) itemView.findViewById(R.id.availableServicesList);
                locationMarker = (ImageView) itemView.findViewById(R.id.location_marker);
                foodTruckMarker = (ImageView) itemView.findViewById(R.id.food_truck_marker);
                buildingMarker = (ImageView) itemView.findViewById(R.id.building_marker);
                storeOpenedTag = (TextView) itemView.findViewById(R.id.storeOpenedTag);
                storeClosedTag = (TextView) itemView.findViewById(R.id.storeClosedTag);
                foodTruckTag = (TextView) itemView.findViewById(R.id.foodTruckTag);
                availableServicesContainer = (LinearLayout) itemView.findViewById(R.id.availableServicesListContainer);
            }
            // Set once per holder. The position is read at click time, so it follows moves and
            // re-sorts after binding.
            itemView.setOnClickListener(
                    new View.OnClickListener() {

                        // Extras are passed only when set. The progress, content and message views
                        // are wired only when a header view exists.
                        private AsyncFlowHandler createFlowHandler() {
                            AsyncFlowHandler flowHandler = new AsyncFlowHandler();
                            flowHandler.setContext(context);
                            flowHandler.setRedirection(MainActivity.class);
                            if (extras != null) {
                                flowHandler.setIntentExtraValues(extras);
                            }
                            if (headerView!=null) {
                                flowHandler.setProgressBar(headerView);
                                flowHandler.setProgressRequired(true);
                                flowHandler.setContentView(footerView);
                                flowHandler.setMessageView(BusinessStoreAdapter.this.lastAccessTag);
                            }
                            return flowHandler;
                        }
                        private void startFlow() {
                            int position = getAdapterPosition();
                            // NO_POSITION means the row was removed or the adapter changed before
                            // the next layout, so there is no business to select.
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            BusinessInfoResponse businessInfoResponse = businesses.get(position);
                            // The selection callback runs before the caching task starts.
                            onSelected.accept(businessInfoResponse);

                            AsyncFlowHandler flowHandler = createFlowHandler();
                            new BusinessCachingAsyncTask(context,realm, cacheHelper, flowHandler).execute("");
                        }

                        @Override
                        public void onClick(View v) {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            if (sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) ||sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
                                BusinessInfoResponse businessInfoResponse = stateBusinesses.get(getAdapterPosition());
                                String state = businessInfoResponse.getAddressDetails().getState();
                                // In the state modes, setExtras must be given a HashMap or null,
                                // because this cast fails on any other Map type.
                                HashMap<String,String> extras = (HashMap<String, String>) BusinessStoreAdapter.this.extras;
                                Intent intent = new Intent(itemView.getContext(), BusinessStoresSortedActivity.class);
                                intent.putExtra("BUSINESS_STATE", state);
                                intent.putExtra("EXTRAS",extras);
                                itemView.getContext().startActivity(intent);
                            }
                            else {
                                startFlow();
                            }

                        }
                    }
            );
        }
    }
}
