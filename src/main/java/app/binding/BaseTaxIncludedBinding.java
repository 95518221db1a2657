/*
 * Stores the single text view of a tax-included summary line, assigned once by
 * TaxIncludedSummaryBinding after it maps the inflated layout.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseTaxIncludedBinding extends ViewDataBinding {
  @NonNull
  public final TextView taxIncludedSummary;

  protected BaseTaxIncludedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView taxIncludedSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.taxIncludedSummary = taxIncludedSummary;
  }
}
