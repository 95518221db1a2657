/*
 * Names stored in preferences by saveBusinessCategories to record the state of a database update.
 */
package app.melvitro;

public enum SyncStatus {
    PENDING,
    SUCCESS,
    FAILED
}
