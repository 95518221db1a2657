/*
 * Holds five views of a list layout (a header, content, footer and empty-state layout and a
 * ListView) as public final fields, set once by the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemListBindingBase extends ViewDataBinding {
   public final LinearLayout headerLayout;
   public final LinearLayout contentLayout;
   public final LinearLayout footerLayout;
   public final ListView listView;
   public final LinearLayout emptyStateLayout;

   /**
    * Four of the parameters are LinearLayouts, so passing them in the wrong order compiles but
    * puts views in the wrong fields.
    */
   protected ItemListBindingBase(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      LinearLayout headerLayout,
      LinearLayout contentLayout,
      LinearLayout footerLayout,
      ListView listView,
      LinearLayout emptyStateLayout
   ) {
      // _localFieldCount goes unchanged to ViewDataBinding.
      super(_bindingComponent, _root, _localFieldCount);
      this.headerLayout = headerLayout;
      this.contentLayout = contentLayout;
      this.footerLayout = footerLayout;
      this.listView = listView;
      this.emptyStateLayout = emptyStateLayout;
   }
}
