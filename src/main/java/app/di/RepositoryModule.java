/*
 * Offers two ErrorMapper choices: a no-op mapper and one built from a Context.
 */
package app.di;

import android.content.Context;

import app.errorhandling.ErrorMapper;

import mappers.ContextErrorMapper;
import mappers.NoOpErrorMapper;

public class RepositoryModule {

    public ErrorMapper provideNoOpRepository() {
        return new NoOpErrorMapper();
    }

    public ErrorMapper provideRepository(Context context) {
        return new ContextErrorMapper(context);
    }
}
