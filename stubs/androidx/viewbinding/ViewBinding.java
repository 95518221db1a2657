package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding.ViewBinding (viewbinding runtime, not served here): a
 * generated binding that hands out the root view of its layout.
 */
public interface ViewBinding {
    View getRoot();
}
