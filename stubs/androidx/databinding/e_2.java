package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, not served here)
 * under the name the shrunk binding classes use for it. DataBindingComponent extends it, so a
 * component of either name passes where the other is taken.
 */
public interface e_2 {
}
