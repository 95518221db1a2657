/*
 * Stores the two text views of a discount row, an amount and a label, as final fields that a
 * subclass sets once after mapping the layout's views.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDiscountsBinding extends ViewDataBinding {
  @NonNull
  public final TextView discountsAmount;

  @NonNull
  public final TextView discountsText;

  protected BaseDiscountsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView discountsAmount, TextView discountsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.discountsAmount = discountsAmount;
    this.discountsText = discountsText;
  }
}
