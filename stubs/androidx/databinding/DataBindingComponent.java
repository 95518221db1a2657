package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, not served here):
 * the set of binding adapters handed to a binding. The app declares no adapters, so it is empty.
 */
public interface DataBindingComponent {
}
