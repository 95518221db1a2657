/*
 * Abstract data-binding base that holds one typed, non-null reference for each view of a rewards
 * screen. Callers reach the points display, reward list, consent check box, loading indicators,
 * message area and error view directly, without calling findViewById. The protected constructor
 * forwards the three ViewDataBinding arguments to the superclass and stores each view argument in
 * its same-named final field. A concrete subclass finds the views and supplies them, so the set of
 * views is fixed for the life of the binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.jalrivik.basic.util.widget.RalewayTextView;

public abstract class RewardsBaseBinding extends ViewDataBinding {

	@NonNull
	public final RecyclerView availableRewardsList;
	@NonNull
	public final LinearLayout availableRewardsItem;
	@NonNull
	public final Button enrollNowButton;
	@NonNull
	public final FrameLayout enrollNowLayout;
	@NonNull
	public final LinearLayout fetchingRewardsLayout;
	@NonNull
	public final LinearLayout fivestarsLoading;
	@NonNull
	public final LinearLayout fivestarsPointsLayout;
	@NonNull
	public final RalewayTextView fivestarsPointsText;
	@NonNull
	public final LinearLayout fivestarsTermsLayout;
	@NonNull
	public final LinearLayout loadingRewardsList;
	@NonNull
	public final ImageView messageImage;
	@NonNull
	public final RalewayTextView messageMainText;
	@NonNull
	public final TextView messageSubText;
	@NonNull
	public final FrameLayout noRewardsLayout;
	@NonNull
	public final LinearLayout pointContainer;
	@NonNull
	public final LinearLayout pointsLayout;
	@NonNull
	public final RalewayTextView pointsText;
	@NonNull
	public final LinearLayout poweredByFivestars;
	@NonNull
	public final ProgressBar progressBar;
	@NonNull
	public final ProgressBar progressCircle;
	@NonNull
	public final CheckBox consentCheckBox;
	@NonNull
	public final RalewayTextView rewardsConsentSelectionText;
	/**
	 * RewardsBinding2 fills this from slot 0 of its binding array, which is the layout's root
	 * view.
	 */
	@NonNull
	public final RelativeLayout rootLayout;
	@NonNull
	public final LinearLayout errorView;

	/**
	 * Arguments are positional, and many share a type (most are LinearLayout), so a subclass that
	 * passes two of them in swapped order still compiles but wires the wrong views to the fields.
	 */
	protected RewardsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
		, RecyclerView availableRewardsList
		, LinearLayout availableRewardsItem
		, Button enrollNowButton
		, FrameLayout enrollNowLayout
		, LinearLayout fetchingRewardsLayout
		, LinearLayout fivestarsLoading
		, LinearLayout fivestarsPointsLayout
		, RalewayTextView fivestarsPointsText
		, LinearLayout fivestarsTermsLayout
		, LinearLayout loadingRewardsList
		, ImageView messageImage
		, RalewayTextView messageMainText
		, TextView messageSubText
		, FrameLayout noRewardsLayout
		, LinearLayout pointContainer
		, LinearLayout pointsLayout
		, RalewayTextView pointsText
		, LinearLayout poweredByFivestars
		, ProgressBar progressBar
		, ProgressBar progressCircle
		, CheckBox consentCheckBox
		, RalewayTextView rewardsConsentSelectionText
		, RelativeLayout rootLayout
		, LinearLayout errorView
	) {
		// The superclass constructor must run before any field is assigned; _localFieldCount is
		// the number of observed local fields the superclass tracks, and RewardsBinding2 passes 0.
		super(_bindingComponent, _root, _localFieldCount);
		this.availableRewardsList = availableRewardsList;
		this.availableRewardsItem = availableRewardsItem;
		this.enrollNowButton = enrollNowButton;
		this.enrollNowLayout = enrollNowLayout;
		this.fetchingRewardsLayout = fetchingRewardsLayout;
		this.fivestarsLoading = fivestarsLoading;
		this.fivestarsPointsLayout = fivestarsPointsLayout;
		this.fivestarsPointsText = fivestarsPointsText;
		this.fivestarsTermsLayout = fivestarsTermsLayout;
		this.loadingRewardsList = loadingRewardsList;
		this.messageImage = messageImage;
		this.messageMainText = messageMainText;
		this.messageSubText = messageSubText;
		this.noRewardsLayout = noRewardsLayout;
		this.pointContainer = pointContainer;
		this.pointsLayout = pointsLayout;
		this.pointsText = pointsText;
		this.poweredByFivestars = poweredByFivestars;
		this.progressBar = progressBar;
		this.progressCircle = progressCircle;
		this.consentCheckBox = consentCheckBox;
		this.rewardsConsentSelectionText = rewardsConsentSelectionText;
		this.rootLayout = rootLayout;
		this.errorView = errorView;
	}
}
