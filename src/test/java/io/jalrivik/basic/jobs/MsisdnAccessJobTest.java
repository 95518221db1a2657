/*
 * Tests a deployment whose start screen asks for a mobile number, which MsisdnDeployment turns on
 * for this class. A number is submitted with the terms box ticked, the backend delivers a PIN by
 * message, and the PIN is read back from the last delivered text and typed into the verification
 * screen. Each test builds a fresh number, so a number left pending by one test does not send
 * another test's start screen straight to PIN entry.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import backend.Call;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AccessVerificationActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A deployment that starts with mobile-number access (start_with_msisdn_verification set,
 * see MsisdnDeployment). The number screen takes a number, the stand-in texts a PIN, and the PIN
 * opens the main screen.
 */
@RunWith(AppRunner.class)
@Config(shadows = MsisdnDeployment.class)
public class MsisdnAccessJobTest {

    /**
     * Shared by every test in the class; each newNumber call takes the current value and moves it
     * on by one.
     */
    private static int next = 1000;

    /**
     * Four fixed digits, then the counter mod 10000 and the clock's nanoseconds mod 10000, each
     * zero-padded to four: with next at 1000 and a clock remainder of 42 the result is
     * "947710000042".
     */
    private static String newNumber() {
        return "9477" + String.format("%04d%04d", next++ % 10000, (int) (System.nanoTime() % 10000));
    }

    /**
     * Keeps what follows the last space: "Your code is 482913" gives "482913", and text with no
     * space comes back whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    private static String pinIn(String text) {
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Opens the app on the number screen. */
    private static StarterActivity openNumberScreen() {
        return Host.launch(StarterActivity.class);
    }

    private static void submitNumber(String number) {
        // The box is clicked only while unticked, since clicking a ticked box would untick it.
        CheckBox terms = Host.find(R.id.termsConditionsCheckbox);
        if (!terms.isChecked()) {
            Host.click(terms);
        }
        Host.type(R.id.mobileNumberEditText, number);
        Host.click(R.id.mobileNumbSubmitButton);
    }

    @Test
    public void aTextedPinOpensTheMainScreen() {
        String number = newNumber();
        openNumberScreen();
        assertTrue(Host.find(R.id.mobileNumberEditText).isShown());

        submitNumber(number);
        Activity verification = Host.follow(AccessVerificationActivity.class);
        // The first PIN is kept so the wait below can tell when resend has delivered a different
        // one.
        String firstPin = pinIn(Host.backend().lastDelivered(number));

        Host.click(Host.waitForText("Resend code"));
        Host.waitFor(() -> !firstPin.equals(pinIn(Host.backend().lastDelivered(number))), "a new PIN");
        Host.waitFor(() -> Users.toastStartsWith(verification.getString(R.string.mobile_number_retry_verifiy_success)), "the resend confirmed");

        // Types six digits that differ from the first PIN and expects the invalid-PIN toast.
        Host.type(R.id.pinVerificationEditText, firstPin.equals("000000") ? "111111" : "000000");
        Host.click(R.id.pinVerificationSubmitButton);
        Host.waitFor(() -> verification.getString(R.string.invalid_pin).equals(ShadowToast.getTextOfLatestToast()), "the PIN refused");

        // Reads the newest delivered text, so the resent PIN is the one that is typed and
        // accepted.
        Host.type(R.id.pinVerificationEditText, pinIn(Host.backend().lastDelivered(number)));
        Host.click(R.id.pinVerificationSubmitButton);
        // Success is seen as the intent for the main screen and as the number recorded among the
        // backend's verified numbers.
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(Host.backend().consumers.verifiedNumbers.containsKey(number));
    }

    @Test
    public void aNumberOutsideThePatternIsRefused() {
        StarterActivity starter = openNumberScreen();
        // Taken before submitting; assertSame afterwards shows that no new PIN request reached the
        // backend for the refused number.
        Call before = Host.backend().lastCall("POST", "/jalrivik/user/register/requestPin");

        submitNumber("12175550100");

        assertEquals(starter.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        assertSame(before, Host.backend().lastCall("POST", "/jalrivik/user/register/requestPin"));
        assertTrue(Host.find(R.id.mobileNumberEditText).isShown());
    }

    /** A number already pending goes back to PIN entry when the app is opened again. */
    @Test
    public void aPendingNumberReopensPinEntry() {
        String number = newNumber();
        openNumberScreen();
        submitNumber(number);
        Host.follow(AccessVerificationActivity.class);

        // Relaunching while the number is pending makes the start screen finish at once and PIN
        // entry open again.
        StarterActivity again = Host.launch(StarterActivity.class);

        assertTrue(again.isFinishing());
        Host.follow(AccessVerificationActivity.class);
        assertNotEquals(null, Host.find(R.id.pinVerificationEditText));
    }
}
