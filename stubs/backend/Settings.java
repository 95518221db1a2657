/*
 * Stand-in for the app's REST backend: what the settings pages call besides the account itself:
 * the link to the payment gateway's saved-card management page for the signed-in user.
 */
package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Settings {

    private final Backend backend;

    Settings(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/{businessId}/payments/acme-pgw/cof-manage-link", this::cofManageLink);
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
