/*
 * Stores a tax row's two text views, one for the name and one for the amount, as final fields that
 * TaxBinding assigns once through the protected constructor.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseTaxBinding extends ViewDataBinding {
  @NonNull
  public final TextView taxAmount;

  @NonNull
  public final TextView taxName;

  protected BaseTaxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView taxAmount, TextView taxName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.taxAmount = taxAmount;
    this.taxName = taxName;
  }
}
