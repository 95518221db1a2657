/*
 * Checks what the account pages refuse before and after a request. Each test signs in, opens one
 * settings entry, notes how many requests Host.backend() has recorded so far, then enters wrong
 * input. It asserts the error text shown and the user record's unchanged state. It also asserts,
 * through calls, how many matching requests were sent after the noted point.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Accounts;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.settings.AccountDetailsActivity;
import io.jalrivik.basic.activity.settings.ChangePasswordActivity;
import io.jalrivik.basic.activity.settings.DeleteAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The account pages' rules: what they refuse before and after asking the stand-in. */
@RunWith(AppRunner.class)
public class SettingsRulesTest {

    /**
     * Waits for the version text so the settings page is laid out before the entry is tapped, then
     * follows to the entry's screen.
     */
    private static <T extends android.app.Activity> T open(MainActivity main, int entry, Class<T> screen) {
        SignedInUser.openSection(main, R.id.main_nav_settings);
        Host.waitForText("Version 1.0.0");
        Host.click(entry);
        return Host.follow(screen);
    }

    /** How many such calls the stand-in received after the first {@code from} calls. */
    private static int calls(String method, String path, int from) {
        java.util.List<backend.Call> received = Host.backend().received();
        int count = 0;
        // Only requests from index from onward count: with ten recorded before the test acted and
        // twelve now, the last two are checked. A from past the list size makes subList throw.
        for (backend.Call call : received.subList(from, received.size())) {
            if (call.method.equals(method) && call.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aNewPasswordMustBeGivenTwiceAlikeAndBeStrongBeforeItIsSent() throws Exception {
        Accounts.User user = SignedInUser.existing("vera@example.com", "Secret123", "Vera", "Lind");
        MainActivity main = SignedInUser.signIn("vera@example.com", "Secret123");
        ChangePasswordActivity screen = open(main, R.id.change_password_area, ChangePasswordActivity.class);
        // The count is taken after the screen opens, so the requests that opened it are not
        // counted.
        int before = Host.backend().received().size();
        String path = "/business/order-ahead/J6069EX9Y1521/user/changePassword";

        Host.type(R.id.currentPasswordText, "Secret123");
        Host.click(SignedInUser.first(screen.findViewById(android.R.id.content), android.widget.Button.class));
        assertEquals(screen.getString(R.string.password_fileds_empty_error_message), Host.text(R.id.passwordStatusIndicatorText));

        Host.type(R.id.newPasswordText, "Newpass99");
        Host.type(R.id.confirmPasswordText, "Newpass98");
        // The match indicator changes as the fields are typed, before any tap; the tap after it
        // must send nothing.
        assertEquals(screen.getString(R.string.password_status_not_matching_txt), Host.text(R.id.passwordStatusIndicatorText));
        Host.click(SignedInUser.first(screen.findViewById(android.R.id.content), android.widget.Button.class));

        // Fields that match but are refused: the matching message shows first, and the
        // invalid-password message only after the tap.
        Host.type(R.id.newPasswordText, "Newpassword");
        Host.type(R.id.confirmPasswordText, "Newpassword");
        assertEquals(screen.getString(R.string.password_status_matching_txt), Host.text(R.id.passwordStatusIndicatorText));
        Host.click(SignedInUser.first(screen.findViewById(android.R.id.content), android.widget.Button.class));
        assertEquals(screen.getString(R.string.invalid_password_error_txt), Host.text(R.id.passwordStatusIndicatorText));

        // None of the three submits reached the password endpoint, and the stored password is
        // unchanged.
        assertEquals(0, calls("PUT", path, before));
        assertTrue(user.checkPassword("Secret123"));
    }

    @Test
    public void deletingNeedsTheRightPassword() throws Exception {
        Accounts.User user = SignedInUser.existing("wim@example.com", "Secret123", "Wim", "Dorn");
        MainActivity main = SignedInUser.signIn("wim@example.com", "Secret123");
        DeleteAccountActivity screen = open(main, R.id.delete_account_area, DeleteAccountActivity.class);
        int before = Host.backend().received().size();

        // An empty password is refused before any request. A wrong one is sent, and once the
        // progress area hides, the mismatch error shows while the account stays active, the screen
        // stays open and no dialog appears.
        Host.click(R.id.delete_account_btn);
        assertEquals(screen.getString(R.string.password_empty_error_message), Host.text(R.id.passwordStatusIndicatorText));
        assertEquals(0, calls("POST", "/business/order-ahead/J6069EX9Y1521/user/deactivate", before));

        Host.type(R.id.existing_password, "Secret124");
        Host.click(R.id.delete_account_btn);
        Host.waitFor(() -> !Host.find(R.id.progressCircleArea).isShown(), "the answer");
        assertTrue(Host.find(R.id.passwordStatusIndicatorText).isShown());
        assertEquals(screen.getString(R.string.password_missmatch_error_message), Host.text(R.id.passwordStatusIndicatorText));
        assertTrue(user.active);
        assertFalse(screen.isFinishing());
        assertNull(Host.dialog());
    }

    @Test
    public void detailsAreCheckedBeforeSavingAndASavedBirthdayIsLockedAndDiscardReturnsToTheSavedOnes() throws Exception {
        Accounts.User user = SignedInUser.existing("xena@example.com", "Secret123", "Xena", "Ward");
        MainActivity main = SignedInUser.signIn("xena@example.com", "Secret123");
        AccountDetailsActivity screen = open(main, R.id.account_details_area, AccountDetailsActivity.class);
        Host.waitFor(() -> !Host.text(R.id.firstNameEditText).isEmpty(), "the account's details");
        // Counted after the details have loaded, so the request that loaded them is excluded.
        int before = Host.backend().received().size();

        // An empty first name, then a birthday that is no date (a five-digit year), are refused on the screen.
        Host.click(R.id.editButton);
        Host.type(R.id.firstNameEditText, "");
        Host.click(R.id.saveButton);
        assertEquals(screen.getString(R.string.first_name_msisdn_not_empty_warning_txt), Host.text(R.id.accountDetailsErrorText));
        Host.type(R.id.firstNameEditText, "Xenia");
        // A five-digit year is refused with the same error field as the empty name; neither
        // attempt may send a PATCH.
        Host.type(R.id.birthdayEditText, "12/31/99999");
        Host.click(R.id.saveButton);
        assertEquals(screen.getString(R.string.birthday_invalid), Host.text(R.id.accountDetailsErrorText));
        assertEquals(0, calls("PATCH", "/business/order-ahead/J6069EX9Y1521/user", before));

        Host.type(R.id.birthdayEditText, "02/28/2001");
        Host.click(R.id.saveButton);
        Host.waitFor(() -> Host.find(R.id.editButton).isShown(), "the saved details");
        assertEquals("Xenia", user.firstName);
        assertEquals("2001-02-28", user.birthday);

        // Once saved, the birthday stays; an edit that is discarded goes back to the saved details.
        Host.click(R.id.editButton);
        // Once a birthday is saved, edit mode leaves its field disabled while the names stay
        // editable.
        assertFalse(Host.find(R.id.birthdayEditText).isEnabled());
        assertTrue(Host.find(R.id.firstNameEditText).isEnabled());
        Host.type(R.id.firstNameEditText, "Zed");
        Host.click(R.id.discardButton);
        assertEquals("Xenia", Host.text(R.id.firstNameEditText));
        assertEquals("02/28/2001", Host.text(R.id.birthdayEditText));
        // Exactly one PATCH since the count, from the valid save; the discard sent none.
        assertEquals(1, calls("PATCH", "/business/order-ahead/J6069EX9Y1521/user", before));
    }
}
