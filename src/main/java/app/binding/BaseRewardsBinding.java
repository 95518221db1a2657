/*
 * Keeps final references to the views of a rewards screen: content, fetching, empty and
 * manual-adding layouts, a RecyclerView of rewards, a button, a progress circle, and a message
 * image with main and sub text. RewardsBinding maps the inflated layout and passes each view to
 * the protected constructor, which stores it once.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.jalrivik.basic.util.widget.RalewayTextView;

public abstract class BaseRewardsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout emptyRewardsLayout;

  @NonNull
  public final LinearLayout fetchingRewardsLayout;

  /**
   * Mapped from the view with ID forgotRewardRedeem and typed as AppCompatButton, so the layout
   * element must be that class or a subclass of it.
   */
  @NonNull
  public final AppCompatButton forgotRewardRedeemButton;

  @NonNull
  public final LinearLayout manualRewardsAdding;

  @NonNull
  public final ImageView messageImage;

  @NonNull
  public final RalewayTextView messageMainText;

  @NonNull
  public final TextView messageSubText;

  @NonNull
  public final ProgressBar progressCircle;

  /**
   * Mapped from the view with ID rewardsViewpagerRecylerView, spelled as it stands in the
   * resource.
   */
  @NonNull
  public final RecyclerView rewardsViewpagerRecyclerView;

  protected BaseRewardsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, LinearLayout emptyRewardsLayout,
      LinearLayout fetchingRewardsLayout, AppCompatButton forgotRewardRedeemButton,
      LinearLayout manualRewardsAdding, ImageView messageImage, RalewayTextView messageMainText,
      TextView messageSubText, ProgressBar progressCircle,
      RecyclerView rewardsViewpagerRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.emptyRewardsLayout = emptyRewardsLayout;
    this.fetchingRewardsLayout = fetchingRewardsLayout;
    this.forgotRewardRedeemButton = forgotRewardRedeemButton;
    this.manualRewardsAdding = manualRewardsAdding;
    this.messageImage = messageImage;
    this.messageMainText = messageMainText;
    this.messageSubText = messageSubText;
    this.progressCircle = progressCircle;
    this.rewardsViewpagerRecyclerView = rewardsViewpagerRecyclerView;
  }
}
