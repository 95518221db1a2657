/*
 * Maps inflated layout resources to their generated ViewDataBinding classes for Android data
 * binding. A static SparseIntArray translates each resource layout id into a small local constant.
 * getDataBinder switches on that constant, checks the root view's tag against the expected layout
 * tag, and constructs the matching binding. Ids not in the table yield null. collectDependencies
 * supplies the library's base-adapters mapper. The multi-view overload only checks that the first
 * view is tagged, and then returns null.
 */
package io.jalrivik.basic;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.binding.StackedAnnouncementBinding;
import app.binding.SignOutScreenBinding;
import app.binding.CheckoutBinding;
import app.binding.PromoCodeBinding;
import app.binding.TaxBinding;
import app.binding.TaxIncludedSummaryBinding;
import app.binding.DiscountsBinding;
import app.binding.ProductListBinding;
import app.binding.OrderLookupBinding;
import app.binding.RewardsBinding;
import app.binding.RewardSelectionDialogBinding;
import app.binding.StampCardBinding;
import app.binding.UpsellCartBinding;
import app.binding.RewardsBinding2;
import app.binding.ConfirmTemplateDialogBinding;
import app.binding.TopicsBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not handled here.
   */
  final static int LAYOUT_ACTIVITYSTANDALONESIGNOUTSCREEN = 1;

  final static int LAYOUT_CHECKOUTFRAGMENTORDERSUMMARYTAB = 2;

  final static int LAYOUT_CHECKOUTPROMOCODETEMPLATE = 3;

  final static int LAYOUT_CHECKOUTTAXEXCLUSIVEITEM = 4;

  final static int LAYOUT_CHECKOUTTAXINCLUSIVEITEM = 5;

  final static int LAYOUT_DISCOUNTSROW = 6;

  final static int LAYOUT_FRAGMENTBUNDLEDCATEGORYPRODUCTLIST = 7;

  final static int LAYOUT_MYREWARDSADDVIEW = 8;

  final static int LAYOUT_MYREWARDSMAINVIEW = 9;

  final static int LAYOUT_MYREWARDSREDEEMSELECTIONDIALOG = 10;

  final static int LAYOUT_MYREWARDSSTATCARDITEM = 11;

  final static int LAYOUT_PRODUCTRECOMMENDATIONFRAGMENT = 12;

  final static int LAYOUT_REWARDSV2MAINVIEW = 13;

  final static int LAYOUT_STACKEDANNOUCENCEMENTSLAYOUT = 14;

  final static int LAYOUT_TEMPLATECONFIRMDIALOG = 15;

  final static int LAYOUT_TOPICSLISTVIEW = 16;

  /**
   * The capacity matches the 16 entries put in the static block. The table is filled once at class
   * load and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Keys are resource ids from the app's R class, and values are the constants above. A repeated
    // key would overwrite the earlier entry, so each resource id must appear once.
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.activity_standalone_signout_screen, LAYOUT_ACTIVITYSTANDALONESIGNOUTSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.checkout_fragment_order_summary_tab, LAYOUT_CHECKOUTFRAGMENTORDERSUMMARYTAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.checkout_promo_code_template, LAYOUT_CHECKOUTPROMOCODETEMPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.checkout_tax_exclusive_item, LAYOUT_CHECKOUTTAXEXCLUSIVEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.checkout_tax_inclusive_item, LAYOUT_CHECKOUTTAXINCLUSIVEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.discounts_row, LAYOUT_DISCOUNTSROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.fragment_bundled_category_product_list, LAYOUT_FRAGMENTBUNDLEDCATEGORYPRODUCTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.my_rewards_add_view, LAYOUT_MYREWARDSADDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.my_rewards_main_view, LAYOUT_MYREWARDSMAINVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.my_rewards_redeem_selection_dialog, LAYOUT_MYREWARDSREDEEMSELECTIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.my_rewards_stat_card_item, LAYOUT_MYREWARDSSTATCARDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.product_recommendation_fragment, LAYOUT_PRODUCTRECOMMENDATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.rewards_v2_main_view, LAYOUT_REWARDSV2MAINVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.stacked_annoucencements_layout, LAYOUT_STACKEDANNOUCENCEMENTSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.template_confirm_dialog, LAYOUT_TEMPLATECONFIRMDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(io.applova.clermont.pkgJ6069EX9Y1521.R.layout.topics_list_view, LAYOUT_TOPICSLISTVIEW);
  }

  /**
   * Returns a new one-element list holding the data binding library's base-adapters mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An unknown layout id reads as 0, skips the switch and reaches the final return of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A layout that maps here but whose root view has no tag is an error, not a miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the _0 tag of its own layout. Any other tag, including another
      // variant of the same layout, throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSTANDALONESIGNOUTSCREEN: {
          // Calling equals on the literal means a non-String tag simply fails the match instead of
          // throwing.
          if("layout/activity_standalone_signout_screen_0".equals(tag)) {
            return new SignOutScreenBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_standalone_signout_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKOUTFRAGMENTORDERSUMMARYTAB: {
          if("layout/checkout_fragment_order_summary_tab_0".equals(tag)) {
            return new CheckoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for checkout_fragment_order_summary_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKOUTPROMOCODETEMPLATE: {
          if("layout/checkout_promo_code_template_0".equals(tag)) {
            return new PromoCodeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for checkout_promo_code_template is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKOUTTAXEXCLUSIVEITEM: {
          if("layout/checkout_tax_exclusive_item_0".equals(tag)) {
            return new TaxBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for checkout_tax_exclusive_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKOUTTAXINCLUSIVEITEM: {
          if("layout/checkout_tax_inclusive_item_0".equals(tag)) {
            return new TaxIncludedSummaryBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for checkout_tax_inclusive_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DISCOUNTSROW: {
          if("layout/discounts_row_0".equals(tag)) {
            return new DiscountsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for discounts_row is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBUNDLEDCATEGORYPRODUCTLIST: {
          if("layout/fragment_bundled_category_product_list_0".equals(tag)) {
            return new ProductListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bundled_category_product_list is invalid. Received: " + tag);
        }
        // The pairing of layout and binding class is fixed here; for example, my_rewards_add_view
        // yields OrderLookupBinding.
        case  LAYOUT_MYREWARDSADDVIEW: {
          if("layout/my_rewards_add_view_0".equals(tag)) {
            return new OrderLookupBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_rewards_add_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MYREWARDSMAINVIEW: {
          if("layout/my_rewards_main_view_0".equals(tag)) {
            return new RewardsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_rewards_main_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MYREWARDSREDEEMSELECTIONDIALOG: {
          if("layout/my_rewards_redeem_selection_dialog_0".equals(tag)) {
            return new RewardSelectionDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_rewards_redeem_selection_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_MYREWARDSSTATCARDITEM: {
          if("layout/my_rewards_stat_card_item_0".equals(tag)) {
            return new StampCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_rewards_stat_card_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PRODUCTRECOMMENDATIONFRAGMENT: {
          if("layout/product_recommendation_fragment_0".equals(tag)) {
            return new UpsellCartBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for product_recommendation_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_REWARDSV2MAINVIEW: {
          if("layout/rewards_v2_main_view_0".equals(tag)) {
            return new RewardsBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rewards_v2_main_view is invalid. Received: " + tag);
        }
        case  LAYOUT_STACKEDANNOUCENCEMENTSLAYOUT: {
          if("layout/stacked_annoucencements_layout_0".equals(tag)) {
            return new StackedAnnouncementBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for stacked_annoucencements_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLATECONFIRMDIALOG: {
          if("layout/template_confirm_dialog_0".equals(tag)) {
            return new ConfirmTemplateDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for template_confirm_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_TOPICSLISTVIEW: {
          if("layout/topics_list_view_0".equals(tag)) {
            return new TopicsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for topics_list_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the table, since every local constant has a case that
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A handled layout whose first view is untagged throws. A tagged one still falls through to
    // null, because no case here builds a binding from several views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
