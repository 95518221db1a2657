package io.jalrivik.basic.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A user's taps on list rows: the row that shows a text, tapped where it reacts (the row itself,
 * or the first tappable view in it), and lists scrolled to bring a row into view.
 */
final class Rows {

    private Rows() {
    }

    /** Waits for the text on screen and taps the row that shows it. */
    static void tap(String text) {
        Host.click(tappable(Host.waitForText(text)));
    }

    /** The view itself or its nearest ancestor that is tappable, else the first tappable view in the row. */
    static View tappable(View view) {
        for (View v = view; v != null; v = parent(v)) {
            if (v.isClickable() && v.isEnabled()) {
                return v;
            }
            if (v instanceof ViewGroup && !(v instanceof RecyclerView)) {
                List<View> inside = Host.children(v);
                for (View child : inside) {
                    if (child != v && child.isShown() && child.isClickable() && child.isEnabled()) {
                        return child;
                    }
                }
            }
            if (parent(v) instanceof RecyclerView) {
                break;
            }
        }
        throw new AssertionError("nothing to tap at " + Screen.name(view) + "\n" + Screen.dump(Host.top()));
    }

    /** Scrolls the list until its row at this position is laid out, and returns the row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle();
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, "row " + position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list row by row until a row shows the text, and taps that row. */
    static void tapIn(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(list, i);
            View shown = Screen.withText(text);
            if (shown != null) {
                Host.click(tappable(shown));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + "\n" + Screen.dump(Host.top()));
    }

    /** Lets a second pass on the main thread's clock, so that animations (a drawer sliding in) end. */
    static void settle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Host.idle();
    }

    /** Taps the view whose description (what a screen reader says) is this, e.g. the menu button. */
    static void tapDescribed(String description) {
        for (View view : Host.children(Host.top().getWindow().getDecorView())) {
            if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
                Host.click(view);
                settle();
                return;
            }
        }
        throw new AssertionError("nothing described as " + description + "\n" + Screen.dump(Host.top()));
    }

    private static View parent(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View) parent : null;
    }
}
