package app.cart.addons;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diff callback comparing an old and a new list of product list items
 */
public class ProductListDiffCallback extends DiffUtil.Callback {

    /**
     * Create a reference to the list of new products
     */
    private List<ProductListItemData> newList;

    /**
     * Create a reference to the list of old products
     */
    private List<ProductListItemData> oldList;

    /**
     * Constructor for product list diff object
     */
    public ProductListDiffCallback(List<ProductListItemData> oldList, List<ProductListItemData> newList) {

        this.oldList = oldList;

        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        ProductListItemData oldValue = this.oldList.get(oldItemPosition);

        ProductListItemData newValue = this.newList.get(newItemPosition);

        // Content is judged only by quantity. Other changes to product details do not count as a
        // difference.
        return oldValue.getQuantity() == newValue.getQuantity();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        // Items are the same when product ids match, ignoring case. A null id on the old side
        // throws.
        return this.oldList.get(oldItemPosition).getProductFullDetailsCache().getProduct()
                .getProductId().equalsIgnoreCase(this.newList.get(newItemPosition).getProductFullDetailsCache().getProduct().getProductId());
    }

    @Override
    public int getNewListSize() {

        // Size of the new list.
        return this.newList.size();
    }

    @Override
    public int getOldListSize() {

        // Size of the old list.
        return this.oldList.size();
    }
}
