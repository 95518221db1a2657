/*
 * Shows each announcement as an image row and turns a tap into navigation chosen by its section: a
 * product listing for a category, an external link or in-app page for news, a confirm dialog for
 * promos, or product detail or listing for products. The constructor opens a Realm through
 * RealmProvider and wraps it in BusinessCacheHelper, which openCategory uses to look up a display
 * name. The promo code lives in AppPreferences, so applying or removing it changes what the next
 * promo tap offers.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AnnouncementPageActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.response.Action;
import io.jalrivik.basic.rest.response.Announcement;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {

	/**
	 * The list is held by reference, and its size is read on every getItemCount call.
	 */
	private final List<Announcement> announcements;
	private final Activity activity;
	private final BusinessCacheHelper repository;

	public AnnouncementAdapter(Activity activity, List<Announcement> announcements) {
		this.activity = activity;
		this.announcements = announcements;
		Realm realm = RealmProvider.openRealm(activity);
		repository = new BusinessCacheHelper(realm);
	}

	/**
	 * Opens the link in a Custom Tab with default styling, parsing the string as-is.
	 */
	private void openUrl(String url) {
		CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
		CustomTabsIntent customTabsIntent1 = customTabsIntent.build();
		customTabsIntent1.launchUrl(activity, Uri.parse(url));
	}

	/**
	 * Always passes the category id. The name extra is added only when the cache returns at least
	 * one match, and the first match is used.
	 */
	private void openCategory(Announcement announcement) {
		Action action = announcement.getCallInAction();
		String categoryId = action.getCategoryId();
		Intent intent = new Intent();
		intent.setClass(activity,ProductsActivity.class);
		intent.putExtra("CATEGORY_ID_INTENT",categoryId);
		RealmResults<BusinessCategoryCache> realmResults = repository.getProductGroup(categoryId);
		if(realmResults != null && realmResults.size() > 0) {
			BusinessCategoryCache categoryCache = realmResults.get(0);
			intent.putExtra("CATEGORY_NAME_INTENT",categoryCache.getCategory().getName());
		}
		activity.startActivity(intent);
	}

	/**
	 * EXTERNAL opens the link in a Custom Tab. Every other news action shows the page content in
	 * AnnouncementPageActivity under the announcement's title.
	 */
	private void handleNews(Announcement announcement) {
		Action action = announcement.getCallInAction();
		if(action.getNewsAction() == Action.CallInAction.EXTERNAL) {
			String url = action.getNewsExternalLink();
			openUrl(url);
		} else {
			String content = action.getNewsPageContent();
			openAnnouncementPage(content,announcement.getTitle());
		}
	}

	/**
	 * Exactly one id opens its detail screen. Zero or several ids go to the list screen, titled
	 * and described by the announcement.
	 */
	private void handleProducts(Announcement announcement) {
		List<String> productIds = announcement.getCallInAction().getProducts();
		if(productIds.size() == 1) {
			openProductDetail(productIds.get(0));
		} else {
			openProductList(productIds,announcement.getTitle(),announcement.getDescription());
		}
	}

	/**
	 * The dialog's positive button depends on the stored code. When a non-empty code is stored,
	 * the button removes it; otherwise it saves this announcement's code. The toast text and the
	 * code are read before the dialog opens and are captured by the lambda.
	 */
	private void handlePromo(Announcement announcement) {
		String appliedPromoCode = AppPreferences.getAnnouncementPromoCode(activity);
		Action action = announcement.getCallInAction();
		String title = announcement.getTitle();
		String message;
		String secondaryMessage;
		String positiveBtnTxt;
		String nevativeBtnTxt;
		View.OnClickListener onPositiveBtnClick;
		if (appliedPromoCode != null && !appliedPromoCode.isEmpty()) {
			message = activity.getString(R.string.promo_already_applied_message);
			secondaryMessage = null;
			String promoRemovedMsg = activity.getString(R.string.promo_deleted_toast_message);
			positiveBtnTxt = activity.getString(R.string.remove_promo_btn_text);
			nevativeBtnTxt = activity.getString(R.string.cancel_promo_btn_text);
			onPositiveBtnClick = view -> removePromo(promoRemovedMsg, view);
		} else {
			message = announcement.getDescription();
			secondaryMessage = activity.getString(R.string.promo_confirm_seconday_message);
			String promoCode = action.getPromoCode();
			String promoAppliedMsg = activity.getString(R.string.promo_saved_toast_message);
			positiveBtnTxt = activity.getString(R.string.apply_pmomo_btn_text);
			nevativeBtnTxt = activity.getString(R.string.cancel_promo_btn_text);
			onPositiveBtnClick = view -> applyPromo(promoAppliedMsg, promoCode, view);
		}
		AppPreferences.showConfirmDialog(title, message, secondaryMessage, activity, AppPreferences.DialogStatus.NONE, positiveBtnTxt, nevativeBtnTxt, onPositiveBtnClick);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on this launch only.
	 */
	private void openAnnouncementPage(String content, String title) {
		Intent intent = new Intent();
		intent.putExtra("ANNOUNCEMENT_PAGE_CONTENT",content);
		intent.putExtra("ANNOUNCEMENT_PAGE_TITLE",title);
		intent.setClass(activity,AnnouncementPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * The title goes into the category-name extra, and ANNOUNCEMENT_PRODUCTS_INTENT marks the list
	 * as coming from an announcement. The ids are copied into an ArrayList because
	 * putStringArrayListExtra requires one.
	 */
	private void openProductList(List<String> productIds, String title, String description) {
		Intent intent = new Intent();
		intent.setClass(activity,ProductsActivity.class);
		intent.putExtra("CATEGORY_NAME_INTENT",title);
		intent.putStringArrayListExtra("PRODUCT_ID_LIST_INTENT",new ArrayList<>(productIds));
		intent.putExtra("ANNOUNCEMENT_PRODUCTS_INTENT",true);
		activity.startActivity(intent);
	}

	private void openProductDetail(String productId) {
		Intent intent = new Intent(activity, ProductDetailActivity.class);
		intent.putExtra("FROM_CART_INTENT",false);
		intent.putExtra("PRODUCT_ID_INTENT", productId);
		activity.startActivity(intent);
	}

	/**
	 * Clearing the stored code makes the next promo tap offer to apply a code again.
	 */
	private void removePromo(String removedMsg, View view) {
		AppPreferences.showShortMessage(removedMsg,activity);
		AppPreferences.clearAnnouncementPromoCode(activity);
	}

	/**
	 * Stores the code captured when the dialog was built, after showing the confirmation toast.
	 */
	private void applyPromo(String appliedMsg, String promoCode, View view) {
		AppPreferences.showShortMessage(appliedMsg,activity);
		AppPreferences.setAnnouncementPromoCode(activity,promoCode);
	}

	/**
	 * Any section other than these four is ignored, and the tap does nothing.
	 */
	private void onAnnouncementClick(Announcement announcement, View view) {
		switch (announcement.getSection()) {
			case CATEGORY:
				openCategory(announcement);
				break;
			case NEWS:
				handleNews(announcement);
				break;
			case PROMO:
				handlePromo(announcement);
				break;
			case PRODUCT:
				handleProducts(announcement);
				break;
		}
	}

	@Override
	public int getItemCount() {
		return announcements.size();
	}

	/**
	 * Clearing the drawable when there is no image keeps a recycled row from showing the previous
	 * picture. The listener is rebound on every bind so it captures the announcement at this
	 * position.
	 */
	@Override
	public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
		Announcement announcement = announcements.get(position);
		if (announcement.getOrderAheadImage() != null) {
			String imgUrl = announcement.getOrderAheadImage();
			ImageLoadHelper.loadUrlImageFallback(activity, imgUrl, holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
		holder.itemView.setOnClickListener(view -> onAnnouncementClick(announcement, view));
	}

	@Override
	public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.annoucement_item_layout, parent, false);
		AnnouncementViewHolder viewHolder = new AnnouncementViewHolder(view);
		return viewHolder;
	}

	/**
	 * Holds the image view, looked up once when the row is inflated.
	 */
	public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public AnnouncementViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.announcementImage);
		}
	}
}
