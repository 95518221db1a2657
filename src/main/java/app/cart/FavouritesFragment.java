/*
 * Shows the consumer's favourite products. Opening the view shows a loading overlay and starts a
 * request task. Its callback copies a non-empty result into the Realm-backed cache, fills the
 * list, and switches between the content and empty panels. The Realm opened in onCreateView is
 * shared with the callback, and onDestroyView closes it and sets it to null. A callback that
 * arrives after that returns early. An error result shows a coded message, and a null or
 * unrecognised result shows an internal error.
 */
package app.cart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.checkout.TaskCallback;
import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.task.ApiTask;
import app.util.AppPreferences;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.ConsumerFavouriteProduct;
import io.jalrivik.basic.rest.domain.cache.ConsumerFavouriteProductCache;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.FavouriteListAdapter;

public class FavouritesFragment extends Fragment {
    private FrameLayout contentFrame;
    private LinearLayout loadingLayout;
    private View rootView;
    /**
     * Cache helper bound to the realm field, usable only while that Realm is open.
     */
    private BusinessCacheHelper favouriteDao;
    private ListView itemList;
    private Realm realm;

    public FavouritesFragment() {
    }

    public static FavouritesFragment newInstance() {
        FavouritesFragment fragment = new FavouritesFragment();
        return fragment;
    }

    /**
     * Exactly one of the two panels is visible afterwards. For a list of 3 favourites the content
     * frame shows and the empty panel hides, and for an empty list it is the reverse. Views are
     * found through rootView, so onCreateView must have run first.
     */
    public void updateVisibility(ArrayList<ConsumerFavouriteProduct> consumerFavouriteProducts) {
        FrameLayout favoriteContent = (FrameLayout) rootView.findViewById(R.id.favouriteContent);
        LinearLayout favoriteEmpty = (LinearLayout) rootView.findViewById(R.id.favouriteEmpty);
        if (!consumerFavouriteProducts.isEmpty()) {
            favoriteEmpty.setVisibility(View.GONE);
            favoriteContent.setVisibility(View.VISIBLE);
            return;
        }
        favoriteContent.setVisibility(View.GONE);
        favoriteEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        Log.d("FavouritesFragment", "OnCreateView FavouritesFragment");
        rootView = inflater.inflate(R.layout.favourite_fragment,
                container, false);

        realm = RealmProvider.openRealm(getContext());
        favouriteDao = new BusinessCacheHelper(realm);
        itemList = (ListView) rootView.findViewById(R.id.favouriteItemList);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.favouriteContent);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingFavouriteLayout);

        // Content stays hidden behind the loading layout until the callback decides which panel to
        // show.
        contentFrame.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        ApiTask initialRestTask = new ApiTask(getActivity(), rootView, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // The view and its Realm are gone once onDestroyView has run.
                if (realm == null) {
                    return;
                }
                if (result != null) {
                    if (result instanceof List) {
                        // A List result is taken to be an ArrayList of ConsumerFavouriteProduct,
                        // and the cast is unchecked.
                        ArrayList<ConsumerFavouriteProduct> favourites =
                                (ArrayList<ConsumerFavouriteProduct>) result;
                        // An empty result leaves the existing cache and list adapter as they were,
                        // and only the panels switch to the empty view.
                        if (favourites.size() > 0) {
                            // Clearing first makes the cache hold exactly the fetched set rather
                            // than adding new entries on top of old ones.
                            favouriteDao.clearFavourites();
                            for(ConsumerFavouriteProduct favourite : favourites) {
                                favouriteDao.saveFavourite(new ConsumerFavouriteProductCache(favourite));
                            }
                            itemList.setAdapter(new FavouriteListAdapter(getActivity(), favourites, rootView));
                        }
                        // This is the same view as loadingLayout, looked up again by id.
                        LinearLayout overlay =
                                (LinearLayout) rootView.findViewById(R.id.loadingFavouriteLayout);
                        overlay.setVisibility(View.GONE);
                        updateVisibility(favourites);
                        return;
                    } else if (result instanceof ErrorResponse) {
                        ErrorResponse restaurants = (ErrorResponse) result;
                        AppPreferences.showErrorWithMessage(getActivity(), restaurants.getCode());
                        return;
                    }
                } else {
                    Log.d("FavouritesFragment", "Error occurred Aync Task");
                }
                // Reached for a null result and for any result that is neither a List nor an
                // ErrorResponse.
                AppPreferences.showInternalError(getActivity());
            }
        });
        initialRestTask.execute("");

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The callback's null check depends on the field being closed and nulled before
        // super.onDestroyView. The isClosed test avoids closing an already closed Realm.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
        super.onDestroyView();
    }

}
