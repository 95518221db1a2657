/*
 * Holds the one RecyclerView of the stacked-announcement layout, set once by the constructor.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class StackedAnnouncementBindingBase extends ViewDataBinding {
   /**
    * From id stackedAnnouncementList, slot 1.
    */
   public final RecyclerView stackedAnnouncementList;

   protected StackedAnnouncementBindingBase(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView stackedAnnouncementList) {
      super(_bindingComponent, _root, _localFieldCount);
      this.stackedAnnouncementList = stackedAnnouncementList;
   }
}
