package io.jalrivik.basic.util.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Guards a button against double taps: after a tap the view stays unclickable for a short
 * moment, then takes clicks again.
 */
public class ButtonActionHandleHelper {

    /**
     * Long enough to swallow the second tap of a double tap.
     */
    static final long DOUBLE_TAP_GUARD_MILLIS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Makes the view unclickable now (callers usually already did) and clickable again after the
     * guard delay, on the main thread.
     */
    public void handleDoubleTapButton(final View view) {
        view.setClickable(false);
        handler.postDelayed(() -> view.setClickable(true), DOUBLE_TAP_GUARD_MILLIS);
    }
}
