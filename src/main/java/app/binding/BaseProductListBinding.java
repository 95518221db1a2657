/*
 * Holds the two views of a product list layout, a RecyclerView and a LinearLayout named
 * loadingView, assigned once by ProductListBinding through the protected constructor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseProductListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final RecyclerView productList;

  protected BaseProductListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout loadingView, RecyclerView productList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingView = loadingView;
    this.productList = productList;
  }
}
