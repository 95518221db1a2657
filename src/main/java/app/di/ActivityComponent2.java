package app.di;

import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.BusinessStoresSortedActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper;

/**
 * The start screen, the store lists and the time-slot picker: each injection gets its own
 * app.service.BusinessService.
 */
public interface ActivityComponent2 {
  void inject(StarterActivity starterActivity);

  void inject(BusinessStoresSortedActivity businessStoresSortedActivity);

  void inject(OrderThrottlingHelper orderThrottlingHelper);

  void inject(BusinessStoresActivity businessStoresActivity);

  interface Factory {
    ActivityComponent2 build();
  }
}
