/*
 * Holds final references to a reward selection dialog's views: a header layout, title text, close
 * image, a ConstraintLayout wrapper, a RecyclerView of choices and a completion button.
 * RewardSelectionDialogBinding supplies them after mapping the inflated dialog layout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRewardSelectionDialogBinding extends ViewDataBinding {
  /**
   * Mapped from the view with ID add2CartDialogClose, not from an ID that matches this field's
   * name.
   */
  @NonNull
  public final ImageView closeButtonImage;

  @NonNull
  public final LinearLayout dialogBoxHeader;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Mapped from the view with ID rewardSelectionCompleteBtn.
   */
  @NonNull
  public final Button rewardSelectionCompleteButton;

  @NonNull
  public final ConstraintLayout rewardsListWrapper;

  @NonNull
  public final RecyclerView selectionList;

  protected BaseRewardSelectionDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView closeButtonImage, LinearLayout dialogBoxHeader,
      TextView dialogTitle, Button rewardSelectionCompleteButton,
      ConstraintLayout rewardsListWrapper, RecyclerView selectionList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButtonImage = closeButtonImage;
    this.dialogBoxHeader = dialogBoxHeader;
    this.dialogTitle = dialogTitle;
    this.rewardSelectionCompleteButton = rewardSelectionCompleteButton;
    this.rewardsListWrapper = rewardsListWrapper;
    this.selectionList = selectionList;
  }
}
