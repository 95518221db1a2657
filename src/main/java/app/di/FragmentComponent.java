package app.di;

import app.cart.CategoryListFragment;

/**
 * The home screen's category list, which loads the announcements.
 */
public interface FragmentComponent {
  void inject(CategoryListFragment categoryListFragment);

  interface Factory {
    FragmentComponent build();
  }
}
