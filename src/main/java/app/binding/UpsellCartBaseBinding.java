/*
 * Abstract data-binding base for an upsell and cross-sell recommendation panel, holding final,
 * non-null references to its labels, recommendation RecyclerView, containers and skip button. The
 * protected constructor passes the ViewDataBinding arguments up and stores each view argument in
 * the same-named field, so a subclass finds the views and the set stays fixed afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class UpsellCartBaseBinding extends ViewDataBinding {

	@NonNull
	public final TextView crossSellLabel;
	@NonNull
	public final RecyclerView recommendation;
	@NonNull
	public final RelativeLayout recommendationContainer;
	@NonNull
	public final LinearLayout recommendationList;
	@NonNull
	public final Button skipRecommendation;
	@NonNull
	public final TextView upsellLabel;
	@NonNull
	public final LinearLayout upsellingCartLayout;

	/**
	 * Two arguments are TextViews and two are LinearLayouts, so swapped positions still compile
	 * but bind the wrong views.
	 */
	protected UpsellCartBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
		, TextView crossSellLabel
		, RecyclerView recommendation
		, RelativeLayout recommendationContainer
		, LinearLayout recommendationList
		, Button skipRecommendation
		, TextView upsellLabel
		, LinearLayout upsellingCartLayout
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.crossSellLabel = crossSellLabel;
		this.recommendation = recommendation;
		this.recommendationContainer = recommendationContainer;
		this.recommendationList = recommendationList;
		this.skipRecommendation = skipRecommendation;
		this.upsellLabel = upsellLabel;
		this.upsellingCartLayout = upsellingCartLayout;
	}
}
