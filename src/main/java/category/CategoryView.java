package category;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ImageLoadHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

/**
 * The welcome screen of the start-up activity in the app's category view theme
 * (R.string.category_view_theme): getLayout gives the layout to set, attach dresses it.
 * <ul>
 * <li>theme2: full-screen picture, brand at the top, the welcome text and buttons at the
 * bottom.</li>
 * <li>theme3: plain background in the theme colour, everything centred.</li>
 * <li>theme1 and any other name: full-screen picture, everything centred.</li>
 * </ul>
 * The picture and the text colours follow R.string.starter_screen_background: "light" uses the
 * light picture and dark text, anything else the dark picture and white text, as on the other
 * account screens.
 */
public class CategoryView {

    private final String themeName;
    private final Activity activity;

    public CategoryView(String themeName, Activity activity) {
        this.themeName = themeName == null ? "theme1" : themeName;
        this.activity = activity;
    }

    public int getLayout() {
        return R.layout.starter_welcome_screen;
    }

    /**
     * Runs after the layout from getLayout was set on the given activity.
     */
    public void attach(Activity host) {
        Activity target = host != null ? host : activity;
        boolean light = "light".equals(target.getString(R.string.starter_screen_background));

        ImageView background = (ImageView) target.findViewById(R.id.starterWelcomeBackground);
        View root = target.findViewById(R.id.starterWelcomeRoot);
        LinearLayout content = (LinearLayout) target.findViewById(R.id.starterWelcomeContent);
        LinearLayout buttonSet = (LinearLayout) target.findViewById(R.id.buttonSet);

        if (themeName.equals("theme3")) {
            background.setVisibility(View.GONE);
            root.setBackgroundColor(light
                    ? ContextCompat.getColor(target, android.R.color.white)
                    : resolvePrimaryColor(target));
            buttonSet.setGravity(Gravity.CENTER);
        } else {
            background.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadResourceImage(target,
                    light ? R.drawable.starter_screen_bg_light : R.drawable.starter_screen_bg, background);
            buttonSet.setGravity(themeName.equals("theme2")
                    ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                    : Gravity.CENTER);
        }
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        if (light) {
            int textColor = ContextCompat.getColor(target, R.color.light_theme_text_color);
            int[] textIds = {R.id.welcomeTextView, R.id.welcomeLongTextView, R.id.loadingViewText,
                    R.id.updateAppMessageTextView, R.id.termsAndConditionsView, R.id.starterWelcomePoweredBy};
            for (int id : textIds) {
                TextView text = (TextView) target.findViewById(id);
                if (text != null) {
                    text.setTextColor(textColor);
                }
            }
        }
    }

    private static int resolvePrimaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            return value.data;
        }
        return ContextCompat.getColor(activity, android.R.color.black);
    }
}
