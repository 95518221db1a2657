/*
 * Renders one row per product add-on group in a RecyclerView and shows which choices the hosting
 * ProductDetailActivity currently holds for that group, with their combined price.
 * onBindViewHolder reads the activity's chosen CartItemAddon list and keeps the entries whose
 * label equals the group's name. It then takes one of two paths: groups with more than one type
 * show a change button and a summary of chosen items, and groups with a single type show checked
 * or unchecked icons. The constructor's context must be a ProductDetailActivity, setProductCache
 * must supply a valid ProductCache before any row appears, and row taps go straight to the
 * listener from setListener.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

public class AddOnSelectAdapter extends RecyclerView.Adapter<AddOnSelectAdapter.AddOnViewHolder> {

    /**
     * Only gates getItemCount: while this is null or reports not valid, the list shows zero rows
     * even if cacheList has entries.
     */
    private ProductCache productCache;
    /**
     * Receives the adapter position and row view of a tapped row; it is not null-checked, so
     * setListener must run before the first tap.
     */
    OnAddOnClickListener listener;
    Context context;

    LayoutInflater inflater;
    /**
     * One add-on group per row; this is the same list object passed to the constructor, so later
     * changes to it show after a notify call.
     */
    List<ProductAddOnCache> cacheList;

    public AddOnSelectAdapter(Context context, List<ProductAddOnCache> addOnList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.cacheList = addOnList;


    }

    /**
     * Checks whether user has met min number of adds required to continue
     */
    private boolean hasMinSelections(ProductDetailActivity activity, ProductAddOnCache thisAddOn){

        // Multi-selectable groups count summed quantities, e.g. chosen addons with quantities 2
        // and 1 give 3; other groups count each chosen addon once whatever its quantity.
        // activity.getAddons() is not filtered by label here, so chosen entries from every group
        // are counted.
        boolean currentAddOnMultiSelectable = thisAddOn.isMultiSelectable();
        int selections = 0;
        List<CartItemAddon> cartItemAddons = activity.getAddons();

        if(currentAddOnMultiSelectable){
            // sum of the quantities of all chosen addons
            selections = Stream.of(cartItemAddons)
                    .map(chosen -> getAddonQuantity(chosen))
                    .collect(Collectors.summingInt(Integer::intValue));
        }else{
            // one to be selected only
            selections = cartItemAddons.size();
        }

        // With a minimum of 0 this returns true even when nothing is chosen, because an empty list
        // gives 0 on both counting paths.
        if(selections >= thisAddOn.getMinSelectionsRequired()){
            //this meets the required min
            return true;
        }else{
            // user has not reached min required
            return false;
        }
    }

    private static Integer getAddonQuantity(CartItemAddon it) {
        return it.getQuantity();
    }

    private void onAddOnClicked(AddOnSelectAdapter.AddOnViewHolder vh, View view) {
        // Uses the holder's current adapter position rather than the position it was bound with,
        // so the listener gets the row's present index even after items have shifted.
        listener.onItemClick(vh.getAdapterPosition(), vh.itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddOnSelectAdapter.AddOnViewHolder vh, int position) {
        ProductAddOnCache thisAddOn = cacheList.get(position);
        Resources r = vh.itemView.getResources();

        // The cast throws ClassCastException unless the constructor received a
        // ProductDetailActivity.
        ProductDetailActivity activityCtx = (ProductDetailActivity) context;

        // Collects only the activity's chosen addons that belong to this row's group; the price
        // and summary below are built from this list.
        List<CartItemAddon> cartItemAddons = new ArrayList<>();

        //Hide price if product pricing is disabled
        if (BusinessHelper.OrderHeadConfigs.isProductDetailPagePriceDisabled(context)) {
            vh.currentPrice.setVisibility(View.GONE);
        }
        // Reset on every bind because the required-choice branch below hides it, and a recycled
        // holder would otherwise keep that state.
        vh.selectedWrapper.setVisibility(View.VISIBLE);

        //Bind Data
        vh.title.setText(String.format(r.getString(R.string.product_screen_add2cart_type_choose_prefix) , thisAddOn.getName()));

        // Becomes true when any chosen addon belongs to this group; the single-type branch uses it
        // to decide between the checked and unchecked icon.
        boolean singleReqAvailable = false;

        List<CartItemAddon> cartAddons = activityCtx.getAddons();
        for (CartItemAddon ca : cartAddons) {
            String label = ca.getLabel();
            // Group membership is an exact, case-sensitive name match; an addon with a null label
            // throws here.
            if (label.equals(thisAddOn.getName())) {
                cartItemAddons.add(ca);
                singleReqAvailable = true;
            }
        }

        //Compute and show price

            if (thisAddOn.getTypes().size() > 1) {
                //Multiple price options available or selectable

                //Toggle the change button
                vh.changeButton.setVisibility(View.VISIBLE);

                //Toggle the single req choice selectors
                vh.singleChecks.setVisibility(View.GONE);

                // Sums price times quantity over entries with quantity above 0, e.g. 1.50 x 2 plus
                // 0.75 x 1 gives 4.50 before formatting.
                double totalPrice = 0;
                String reqListString = "";

                for (CartItemAddon req : cartItemAddons) {
                    int quantity = req.getQuantity();
                    if (quantity > 0) {
                        double price = (req.getPrice());
                        double reqTotal = price * quantity;

                        totalPrice += reqTotal;
                        // Each entry appends " Name," or, with quantity above 1, " Name x N,"; a
                        // sub-type other than "[x1]" adds its name in parentheses, e.g. two of
                        // Cheese with sub-type Extra gives " Cheese (Extra) x 2,". The trailing
                        // comma is cut off before display.
                        reqListString =  req.getSubTypeName().equalsIgnoreCase("[x1]")?reqListString + (req.getQuantity() > 1 ? String.format(" %s x %s,", req.getName(), (req.getQuantity())) : String.format(" %s,", req.getName())):reqListString + (req.getQuantity() > 1 ? String.format(" %s (%s) x %s,", req.getName() , req.getSubTypeName() , (req.getQuantity())) : String.format(" %s (%s),", req.getName() , req.getSubTypeName()));
                    }
                }
                // The double goes through formatDecimal as a string, and formatCurrency then adds
                // the business currency to the result.
                String totalPriceString = AppPreferences.formatDecimal(String.valueOf(totalPrice));
                vh.currentPrice.setText("+ " + AppPreferences.formatCurrency(context, totalPriceString));

                // One chosen entry in a group that is not multi-selectable and has sub-type "[x1]"
                // shows just its name, with no parenthesised sub-type and no required hint.
                if (cartItemAddons.size() == 1 && !thisAddOn.isMultiSelectable() && cartItemAddons.get(0).getSubTypeName().equals("[x1]")) {

                    CartItemAddon singleSelect = cartItemAddons.get(0);
                    vh.currentName.setText(singleSelect.getName());
                    vh.requiredWrapper.setVisibility(View.GONE);

                } else if (cartItemAddons.size() > 1 && reqListString != null && !reqListString.isEmpty()  ) {

                    //Drop the trailing comma
                    reqListString = reqListString.substring(0, reqListString.length() - 1);

                    vh.currentName.setText(reqListString);
                    vh.requiredWrapper.setVisibility(View.GONE);

                } else {

                    // Reached with no matched entries, or one entry that is multi-selectable or
                    // has a real sub-type. Entries with quantity 0 add no text, so the string can
                    // be empty even when the list is not; the summary shows only when the text is
                    // non-empty and hasMinSelections passes.
                    if ( ( hasMinSelections(activityCtx, thisAddOn) && !cartItemAddons.isEmpty() ) && reqListString != null && !reqListString.isEmpty() ) {

                        reqListString = reqListString.substring(0, reqListString.length() - 1);

                        vh.currentName.setText(reqListString);
                        vh.selectedWrapper.setVisibility(View.VISIBLE);
                        vh.requiredWrapper.setVisibility(View.GONE);

                    }else {
                        //confirm this is actually required
                        vh.selectedWrapper.setVisibility(View.GONE);
                        // When nothing acceptable is chosen, the required hint appears only for
                        // groups whose minimum is at least 1.
                        if (thisAddOn.getMinSelectionsRequired() >= 1) {
                            vh.requiredWrapper.setVisibility(View.VISIBLE);

                        }else{
                            vh.requiredWrapper.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                //Only a single price option available

                String priceListPrice = AppPreferences.formatDecimal(
                        String.valueOf(thisAddOn.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount()));
                // Reads the first sub-type of the first type, so this path needs at least one type
                // holding at least one sub-type.
                vh.currentName.setText(String.format(
                        r.getString(R.string.product_screen_add2cart_addon_single_price),
                        AppPreferences.formatCurrency(context, priceListPrice)));
                vh.currentPrice.setText("+ " +
                        AppPreferences.formatCurrency(context, "0.00"));

                //Toggle the change button
                vh.changeButton.setVisibility(View.GONE);

                //Toggle the single req choice selectors
                vh.singleChecks.setVisibility(View.VISIBLE);
                vh.requiredWrapper.setVisibility(View.GONE);

                String formattedAddOnPrice = AppPreferences.formatDecimal(
                        String.valueOf(thisAddOn.getTypes().get(0).getSubTypes().get(0).getPrice().getAmount()));
                String addonPrice =
                        AppPreferences.formatCurrency(context, formattedAddOnPrice);
                vh.currentName.setText(
                        String.format(
                                r.getString(R.string.product_screen_add2cart_addon_single_price),
                                addonPrice
                        )
                );

                // Checked rows show the sub-type's price as the added cost; unchecked rows show a
                // formatted zero.
                if (singleReqAvailable) {
                    vh.checkedIcon.setVisibility(View.VISIBLE);
                    vh.uncheckedIcon.setVisibility(View.GONE);
                    vh.currentPrice.setText("+ " + addonPrice);
                } else {
                    vh.uncheckedIcon.setVisibility(View.VISIBLE);
                    vh.checkedIcon.setVisibility(View.GONE);

                    String defaultPrice = AppPreferences.formatCurrency(context, "0.00");
                    vh.currentPrice.setText("+ " + defaultPrice);
                }
            }

        //Forward item clicks to the listener
        vh.itemView.setOnClickListener((v)-> onAddOnClicked(vh, v));


    }

    @NonNull
    @Override
    public AddOnSelectAdapter.AddOnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_2_cart_addon_select, parent, false);

        return new AddOnSelectAdapter.AddOnViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Rows appear only after setProductCache has supplied a valid cache; null or invalid gives
        // an empty list.
        if(productCache == null || !productCache.isValid()){
            return 0;
        }else{
            return cacheList.size();
        }

    }


    public void setListener(OnAddOnClickListener listener) {
        this.listener = listener;
    }

    public void setProductCache(ProductCache productCache) {
        this.productCache = productCache;
    }


    //View holders
    public static class AddOnViewHolder extends RecyclerView.ViewHolder {

        //For the addon selection directive
        private final TextView title;

        private final TextView currentName;
        private final TextView currentPrice;


        //Change button
        private final LinearLayout changeButton;

        //Single option availability checkers
        private final LinearLayout singleChecks;

        private final RelativeLayout selectedWrapper;
        private final LinearLayout requiredWrapper;
        private final ImageView checkedIcon;
        private final ImageView uncheckedIcon;

        /**
         * Each view is looked up once per holder; the ids must exist in add_2_cart_addon_select.
         */
        public AddOnViewHolder(@NonNull View itemView) {
            super(itemView);

            //init
            this.title = itemView.findViewById(R.id.add2CartAddOnTitle);
            this.currentName = itemView.findViewById(R.id.add2CartCurrentAddOnName);
            this.currentPrice = itemView.findViewById(R.id.add2CartCurrentAddOnPrice);
            this.changeButton = itemView.findViewById(R.id.add2CartChangeAddOnBtn);
            this.singleChecks = itemView.findViewById(R.id.add2CartSingleAddOnChecks);
            this.selectedWrapper = itemView.findViewById(R.id.selectedAddOnWrapper);
            this.requiredWrapper = itemView.findViewById(R.id.requiredLayoutWrapper);
            this.checkedIcon = itemView.findViewById(R.id.add2CartSingleAddonChecked);
            this.uncheckedIcon = itemView.findViewById(R.id.add2CartSingleAddonUnchecked);

        }
    }

    /**
     * Implemented by the screen hosting the list; receives the tapped row's position, which
     * indexes the add-on list.
     */
    public interface OnAddOnClickListener {
        void onItemClick(int position, View view);
    }


}
