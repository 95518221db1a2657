package io.jalrivik.basic.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the user sees: the texts of the visible views and the views that can be tapped or typed
 * into, on the top screen and on a dialog over it.
 */
public final class Screen {

    private Screen() {
    }

    /** The visible texts of the screen and of the dialog over it, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) {
            for (View view : Host.children(root)) {
                if (view instanceof TextView && view.isShown()) {
                    String text = ((TextView) view).getText().toString().trim();
                    if (!text.isEmpty()) {
                        texts.add(text);
                    }
                }
            }
        }
        return texts;
    }

    /** The visible view showing exactly this text (dialog first), or null. */
    public static View withText(String text) {
        List<View> roots = roots(Host.top());
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (View view : Host.children(roots.get(i))) {
                if (view instanceof TextView && view.isShown()
                        && text.equals(((TextView) view).getText().toString().trim())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The screen as text: its texts, then the views a user can tap or type into. */
    public static String dump(Activity activity) {
        if (activity == null) {
            return "(no screen)";
        }
        StringBuilder out = new StringBuilder("Screen " + activity.getClass().getSimpleName() + "\n");
        for (View root : roots(activity)) {
            if (root != activity.getWindow().getDecorView()) {
                out.append("Dialog\n");
            }
            for (View view : Host.children(root)) {
                if (!view.isShown()) {
                    continue;
                }
                String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
                boolean field = view instanceof EditText;
                boolean tappable = view.isClickable() && view.isEnabled();
                if (field || tappable) {
                    out.append(field ? "  [field " : "  [tap ").append(name(view)).append("]");
                    out.append(text.isEmpty() ? "" : " " + text.replace('\n', ' ')).append('\n');
                } else if (!text.isEmpty()) {
                    out.append("  ").append(text.replace('\n', ' ')).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** Draws the screen (and a dialog over it) into a PNG file. */
    public static void png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots(activity)) {
            canvas.save();
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            int[] decorAt = new int[2];
            decor.getLocationOnScreen(decorAt);
            canvas.translate(at[0] - decorAt[0], at[1] - decorAt[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view's id name, or its class when it has none. */
    static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : idName(view.getId());
    }

    static String idName(int id) {
        try {
            return Host.application().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }
}
