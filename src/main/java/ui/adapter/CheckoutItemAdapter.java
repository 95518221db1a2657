/*
 * Shows the lines of a checkout order in a RecyclerView, one row per PurchaseItem. getItemViewType
 * returns 3 for bundled items and 2 for all others, and onCreateViewHolder uses that code to wrap
 * the same row layout in either a BundledItemViewHolder or a SingleItemViewHolder.
 * onBindViewHolder then casts by its own instanceof test, so the type check and the view type
 * codes must stay in step. Both holders share the view lookups of the abstract base and read the
 * adapter's context and business info. Single items show a variant label, quantity, price and
 * grouped add-ons, or a reward-only row when redeemable; bundles list their entries in the add-ons
 * text.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.PurchaseItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderBundledItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItemAddon;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutItemAdapter extends RecyclerView.Adapter<CheckoutItemAdapter.CheckoutItemViewHolder> {

    /**
     * Looks up the six row views once per inflated row. Rows are recycled, so each bind must set
     * the visibility of every view it relies on rather than assume the layout defaults.
     */
    public abstract class CheckoutItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView variantView;
        TextView quantityView;
        TextView priceView;
        TextView addonsView;
        TextView rewardView;

        public CheckoutItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.checkoutProductName);
            variantView = (TextView)itemView.findViewById(R.id.checkoutProductVariant);
            quantityView = (TextView) itemView.findViewById(R.id.checkoutProductQuantity);
            priceView = (TextView)itemView.findViewById(R.id.checkoutProductPrice);
            addonsView = (TextView)itemView.findViewById(R.id.checkoutProductAddons);
            rewardView = (TextView)itemView.findViewById(R.id.rewardIndicator);
        }


    }

    /**
     * Keeps the caller's list by reference; getItemCount and every bind read it directly at the
     * given position.
     */
    private List<PurchaseItem> items;
    private Context context;

    public CheckoutItemAdapter(List<PurchaseItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Loaded once here; formatBundleEntry reads its currency symbol for each priced bundle
        // entry.
        this.businessInfo = BusinessHelper.getBusinessInfo(context);
    }

    public class SingleItemViewHolder extends CheckoutItemViewHolder {

        public SingleItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills the row for a non-bundle item, choosing between a reward-only layout and a full
         * layout with variant, quantity, price and add-ons.
         */
        public void bindOrderItem(PurchaseOrderItem orderItem) {


            // A redeemable item shows only its name and the reward indicator; every other detail
            // view is hidden.
            if(orderItem.isRedeemable()) {
                nameView.setText(orderItem.getProductName());
                variantView.setVisibility(View.GONE);
                quantityView.setVisibility(View.GONE);
                addonsView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
                rewardView.setVisibility(View.VISIBLE);
            }
            else {
                // The variant label ends up null for base variants, the product name plus " -
                // Base" for "[base-keep]", and the raw variant name otherwise.
                String variantName = null;
                quantityView.setVisibility(View.VISIBLE);
                addonsView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                rewardView.setVisibility(View.GONE);

                // Base variants show no variant line, "keep" base variants show the product name with " - Base"
                if(orderItem.getVariantName().equals("[base]") || orderItem.getVariantName().equalsIgnoreCase("[base] - [base]")) {
                    // "[base]" must match exactly, while "[base] - [base]" is compared ignoring
                    // case; both hide the variant line.
                    variantName = null;

                } else if(orderItem.getVariantName().equals("[base-keep]")) {
                    variantName = orderItem.getProductName() + " - Base";
                } else {
                    variantName = orderItem.getVariantName();
                }
                nameView.setText(orderItem.getProductName());

                // A null label hides the view, so a recycled row cannot keep the previous item's
                // variant text.
                if(variantName != null) {
                    variantView.setVisibility(View.VISIBLE);
                    variantView.setText(variantName);
                } else {
                    variantView.setVisibility(View.GONE);
                }

                // The count is inserted as a string into the quantity pattern from resources, for
                // example a count of 2 fills the placeholder with "2".
                quantityView.setText(String.format(CheckoutItemAdapter.this.context.getResources().getString(R.string.checkout_screen_item_quantity_text), String.valueOf(orderItem.getCount())));
                // The price is first turned into a decimal string and then given currency
                // formatting, both through AppPreferences.
                priceView.setText(AppPreferences.formatCurrency(CheckoutItemAdapter.this.context, AppPreferences.formatDecimal(String.valueOf(orderItem.getItemPrice()))));

                // A null or empty add-on list hides the add-ons view completely.
                if (orderItem.getAddOns() != null && !orderItem.getAddOns().isEmpty()) {
                    addonsView.setVisibility(View.VISIBLE);
                    String addonText = "";
                    // Add-ons come through groupAddons, so repeated sub-types appear once with a
                    // quantity instead of once per copy.
                    List<PurchaseOrderItemAddon> orderItemAddons = groupAddons(orderItem);
                    for (PurchaseOrderItemAddon addOn : orderItemAddons) {
                        // Add-ons whose type name is "None" produce no line at all.
                        if (!addOn.getAddOnTypeName().equals("None")) {
                            // For the "[x1]" sub-type the sub-type is left out, for example name
                            // "Milk", type "Oat", quantity 2 gives "Milk - Oat x 2"; a quantity of
                            // 1 drops the " x " part.
                            if (addOn.getAddOnSubTypeName().equals("[x1]")) {
                                String quantityLabel = "";
                                if (addOn.getQuantity() > 1) {
                                    quantityLabel = " x " + addOn.getQuantity();
                                }
                                addonText += addOn.getAddOnName() + " - " + addOn.getAddOnTypeName() + quantityLabel + "\n";
                            } else {
                                // Other sub-types appear in parentheses, for example "Shot -
                                // Espresso (Double) x 3", or without " x 3" when the quantity is
                                // 1.
                                if (addOn.getQuantity() > 1) {
                                    addonText += String.format("%s - %s (%s) x %s", addOn.getAddOnName(), addOn.getAddOnTypeName(), addOn.getAddOnSubTypeName(), addOn.getQuantity());
                                } else {
                                    addonText += String.format("%s - %s (%s)", addOn.getAddOnName(), addOn.getAddOnTypeName(), addOn.getAddOnSubTypeName());
                                }
                                addonText += "\n";
                            }
                        }
                    }

                    // Each line ends with a newline, so trimming drops the one after the last
                    // add-on.
                    addonsView.setText(addonText.trim());

                } else {
                    addonsView.setVisibility(View.GONE);
                }
            }
        }
    }

    public class BundledItemViewHolder extends CheckoutItemViewHolder {

        public BundledItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * When the bundle uses its own price, an entry shows only its count and name, such as "2x
         * Latte"; otherwise the entry's own price follows in parentheses, prefixed with the
         * business currency symbol.
         */
        private String formatBundleEntry(PurchaseOrderBundledItem bundle, PurchaseOrderItem entry) {
            if (bundle.isUseBundlePrice()) {
                return String.format("%dx %s", entry.getCount(), entry.getProductName());
            }
            return String.format("%dx %s (%s%s)", entry.getCount(), entry.getProductName(),
                   businessInfo.getCurrency().getSymbol(),
                            AppPreferences.formatDecimal(String.valueOf(entry.getItemPrice())));
        }

        /**
         * Used as the reducer below, so entries are joined with a single line break between them
         * and none at the end.
         */
        private static String joinLines(String a, String b) {
            return a + "\n" + b;
        }

        /**
         * Fills the row for a bundle: the bundle name, its count, its unit price, and its entries
         * in the add-ons view; the variant line is always hidden.
         */
        public void bindBundle(PurchaseOrderBundledItem orderItem) {
            variantView.setVisibility(View.GONE);
            quantityView.setVisibility(View.VISIBLE);
            addonsView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            rewardView.setVisibility(View.GONE);

            nameView.setText(orderItem.getName());
            quantityView.setText(String.format(CheckoutItemAdapter.this.context
                            .getResources().getString(R.string.checkout_screen_item_quantity_text),
                    String.valueOf(orderItem.getCount())));
            priceView.setText(AppPreferences.formatCurrency(CheckoutItemAdapter.this.context,
                    AppPreferences.formatDecimal(String.valueOf(orderItem.getUnitPrice()))));

            // One line per bundle entry, joined with line breaks
            Optional<String> entries = Stream.of(orderItem.getPurchaseEntries())
                    .map(entry -> formatBundleEntry(orderItem, entry))
                    .reduce(BundledItemViewHolder::joinLines);

            // An empty entry list makes reduce return an empty Optional and hides the add-ons
            // view; a single entry comes back unchanged with no line break.
            if (entries.isPresent()) {
                addonsView.setVisibility(View.VISIBLE);
                addonsView.setText(entries.get());
            } else {
                addonsView.setVisibility(View.GONE);
            }
        }
    }

    // Merges add-ons of the same sub-type into one entry, counting them in its quantity
    private List<PurchaseOrderItemAddon> groupAddons(PurchaseOrderItem item) {
        // Keys by sub-type id so the list keeps the first add-on of each sub-type in first-seen
        // order. For sub-type ids A, B, A the result is [A with quantity 2, B with quantity 1].
        // Quantities are written onto the item's own add-on objects and reset to 1 at first sight,
        // so binding the same item again yields the same counts.
        Map<String, PurchaseOrderItemAddon> map = new HashMap<>();
        List<PurchaseOrderItemAddon> list = new ArrayList<>();

        for (PurchaseOrderItemAddon addon : item.getAddOns()) {
            if (!map.containsKey(addon.getAddOnSubTypeId())) {
                addon.setQuantity(1);
                map.put(addon.getAddOnSubTypeId(), addon);
                list.add(addon);
            } else {
                // A later add-on of a seen sub-type is not added to the list; only the first one's
                // quantity grows.
                PurchaseOrderItemAddon present = map.get(addon.getAddOnSubTypeId());
                present.setQuantity(present.getQuantity() + 1);
                map.put(present.getAddOnSubTypeId(), present);
            }
        }

        return list;
    }

    private BusinessInfo businessInfo;

    @Override
    public void onBindViewHolder(CheckoutItemViewHolder holder, int position) {
        // The holder was built from getItemViewType for this position, so a bundle always reaches
        // a BundledItemViewHolder and anything else a SingleItemViewHolder.
        PurchaseItem orderItem = items.get(position);
        if (orderItem instanceof PurchaseOrderBundledItem) {
            ((BundledItemViewHolder) holder).bindBundle((PurchaseOrderBundledItem) orderItem);
        } else {
            ((SingleItemViewHolder) holder).bindOrderItem((PurchaseOrderItem) orderItem);
        }
    }

    @Override
    public CheckoutItemAdapter.CheckoutItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 3 comes only from bundled items; any other value, including 2, builds a
        // single-item holder over the same layout.
        if (viewType == 3) {
            return this.new BundledItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_checkout_item, parent, false));
        } else {
            return this.new SingleItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_checkout_item, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // One row per purchase item.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Bundles get 3 and every other item 2; onCreateViewHolder depends on these exact codes.
        PurchaseItem orderItem = items.get(position);
        if (orderItem instanceof PurchaseOrderBundledItem) {
            return 3;
        }
        return 2;
    }
}
