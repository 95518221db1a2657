/*
 * Declares injection into MainActivity; the nested Factory's build3 returns the component.
 */
package app.di;

import io.jalrivik.basic.activity.MainActivity;

public interface MainComponent {
  void injectMain(MainActivity injectTarget);

  interface Factory {
    MainComponent build3();
  }
}
