/*
 * Supplies a new default Gson on each call; AppComponentImpl caches the first one it gets.
 */
package app.di;

import com.google.gson.Gson;

public class GsonModule {

    Gson provideGson(){
        return new Gson();
    }

}
