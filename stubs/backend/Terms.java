/*
 * Stand-in for the app's REST backend: the consumer's acceptance of the business's terms and
 * conditions (the check at start and the acceptance after sign-up). A stopgap of the menu
 * screens' branch so that a user can sign up through the app; the accounts branch serves the
 * same two routes (Consumers), which replace these.
 */
package backend;

import com.google.gson.JsonObject;

public final class Terms {

    private final Backend backend;

    Terms(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/order-ahead/{businessId}/term-condition/check", call -> Reply.ok(status(call)));
        backend.route("POST", "/business/order-ahead/{businessId}/term-condition/accept", this::accept);
    }

    private JsonObject status(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("updatedToLatest", user.acceptedTermsVersion >= backend.business.termsVersion());
        return answer;
    }

    private Reply accept(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        call.object();
        user.acceptedTermsVersion = backend.business.termsVersion();
        return Reply.ok(status(call));
    }
}
