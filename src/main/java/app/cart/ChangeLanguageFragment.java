package app.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;
import app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language picker shown over the settings screen, in the container that AppSettingsFragment
 * places it in and makes visible. It lists the languages the business supports, with the saved
 * one checked. Picking another language saves it (AppPreferences.saveLanguage), applies it
 * (LocaleUtils.setLocale) and recreates the screen so every string is read again in that
 * language. Closing, or picking the language already in use, removes the picker and hides its
 * container.
 */
public class ChangeLanguageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_language_fragment, container, false);
        RadioGroup languageGroup = (RadioGroup) view.findViewById(R.id.changeLanguageOptions);
        Button closeButton = (Button) view.findViewById(R.id.changeLanguageCloseButton);

        String currentCode = AppPreferences.getLanguageCode(getContext());
        for (String code : supportedLanguages()) {
            RadioButton option = new RadioButton(getContext());
            option.setId(View.generateViewId());
            option.setText(displayName(code));
            option.setTag(code);
            option.setTextSize(16);
            languageGroup.addView(option, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Checked before the listener is set, so showing the saved choice changes nothing.
            if (code.equalsIgnoreCase(currentCode)) {
                option.setChecked(true);
            }
        }

        languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checked = (RadioButton) group.findViewById(checkedId);
            if (checked != null) {
                onLanguageSelected((String) checked.getTag());
            }
        });
        closeButton.setOnClickListener(v -> close());
        return view;
    }

    /**
     * The merchant's list (Supported.Locales). When it has none, the saved language, or else the
     * device language, is the only choice.
     */
    private List<String> supportedLanguages() {
        List<String> languages = new ArrayList<>();
        List<String> merchantLanguages = BusinessHelper.getSupportedLanguagesOfMerchant(getContext());
        if (merchantLanguages != null) {
            for (String code : merchantLanguages) {
                if (code != null && !code.trim().isEmpty() && !languages.contains(code.trim())) {
                    languages.add(code.trim());
                }
            }
        }
        if (languages.isEmpty()) {
            String saved = AppPreferences.getLanguageCode(getContext());
            languages.add(saved != null ? saved : Locale.getDefault().getLanguage());
        }
        return languages;
    }

    /**
     * The language's own name with a capital first letter, e.g. "en" gives "English" and "es"
     * gives "Español", the names BusinessHelper saves for a single-language business.
     */
    static String displayName(String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        if (name == null || name.isEmpty()) {
            return code;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    private void onLanguageSelected(String code) {
        String currentCode = AppPreferences.getLanguageCode(getContext());
        if (code.equalsIgnoreCase(currentCode)) {
            close();
            return;
        }
        FragmentActivity activity = getActivity();
        AppPreferences.saveLanguage(activity, code, displayName(code));
        LocaleUtils.setLocale(activity, code);
        close();
        // The picker is gone before the screen is rebuilt, so it is not restored with it.
        activity.recreate();
    }

    private void close() {
        View view = getView();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                ((View) parent).setVisibility(View.GONE);
            }
        }
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }
}
