// Stand-in for com.google.firebase.DataCollectionDefaultChange (firebase-common, not served): the
// event published when an app's automatic data collection default changes.
package com.google.firebase;

public final class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
