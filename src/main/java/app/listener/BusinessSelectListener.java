package app.listener;

/**
 * Told which business (store) the user picked in a store list, before the app switches to it.
 */
public interface BusinessSelectListener<T> {

    void accept(T business);
}
