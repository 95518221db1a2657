/*
 * Receives the outcome of saveBusinessCategories: onSuccess after the commit, onError after a
 * failure.
 */
package app.melvitro;

public interface SyncCallback {
    void onSuccess();

    void onError();
}
