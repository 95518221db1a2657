/*
 * Stand-in for the app's REST backend: what the settings pages call besides the account itself.
 * The last-access update (JSON Patch on an account named by its username, as the app sends it
 * without a session: an empty lastAccessedDate is stamped with the time it arrived), and the link
 * to the payment gateway's saved-card management page for the signed-in user.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class Settings {

    private final Backend backend;

    Settings(Backend backend) {
        this.backend = backend;
        backend.route("PUT", "/business/{businessId}/user/update-details/{userId}", this::updateDetails);
        backend.route("GET", "/business/{businessId}/payments/acme-pgw/cof-manage-link", this::cofManageLink);
    }

    /** Unknown business or account: 404 (E2101, E26003); else the patched account. */
    private Reply updateDetails(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.byEmail(call.param("userId"));
        if (user == null || !user.active) {
            throw Reply.fail(404, "E26003", "No such user: " + call.param("userId"));
        }
        JsonElement patch = call.json();
        backend.accounts.patch(user, patch);
        if (user.lastAccessedDate != null && user.lastAccessedDate.isEmpty()) {
            user.lastAccessedDate = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));
        }
        return Reply.ok(backend.accounts.entry(user));
    }

    private Reply cofManageLink(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("manageUrl", backend.url() + "/pgw/consumer/cards?business=" + call.param("businessId")
                + "&customer=" + URLEncoder.encode(user.email, StandardCharsets.UTF_8));
        return Reply.ok(answer);
    }
}
