/*
 * Checks the amount formatting in AppPreferences: formatDecimal rounds to two places, half up, and
 * pads, while formatCurrency puts the symbol stored with setBusinessCurrencySymbol in front of the
 * price.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Amounts as every price, total and discount text shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void decimalsAreTwoPlacesRoundedHalfUp() {
        // 2.345 sits exactly at the half and rounds up to 2.35, and 7 is padded to 7.00.
        assertEquals("2.35", AppPreferences.formatDecimal("2.345"));
        assertEquals("7.00", AppPreferences.formatDecimal("7"));
    }

    @Test
    public void currencyPutsTheStoredSymbolBeforeThePrice() {
        Context context = RuntimeEnvironment.getApplication();
        // Before a symbol is stored, the price comes back without one.
        assertEquals("4.50", AppPreferences.formatCurrency(context, "4.50"));
        AppPreferences.setBusinessCurrencySymbol(context, "$");
        assertEquals("$4.50", AppPreferences.formatCurrency(context, "4.50"));
    }
}
