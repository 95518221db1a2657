/*
 * Stand-in for the app's REST backend: promo codes (seed "promoCodes": code, percentage off the
 * subtotal, minimum subtotal). A code is reserved for a user's cart and the reservation id goes
 * with the bill and the order; a reservation is released (rolled back) by its id, and used up by
 * the order that carries it. Unknown codes and subtotals below the minimum are refused with the
 * codes the app's promo error mapper reads.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PromoCodes {

    /** One reservation of a code. */
    public static final class Reservation {
        public final String id = UUID.randomUUID().toString();
        public final String code;
        public final String userId;
        public final String storeId;
        public final double percentage;
        /** RESERVED, RELEASED or USED. */
        public volatile String status = "RESERVED";

        Reservation(String code, String userId, String storeId, double percentage) {
            this.code = code;
            this.userId = userId;
            this.storeId = storeId;
            this.percentage = percentage;
        }

        public boolean active() {
            return "RESERVED".equals(status);
        }
    }

    private final Backend backend;
    private final Map<String, Reservation> reservations = new ConcurrentHashMap<>();

    PromoCodes(Backend backend) {
        this.backend = backend;
        backend.route("POST", "/business/{storeId}/promoCodes/reserve", this::reserve);
        backend.route("DELETE", "/business/{storeId}/promoCodes/reserve/{reservationId}", this::release);
    }

    /** The reservation with this id, or null. */
    public Reservation reservation(String id) {
        return id == null ? null : reservations.get(id);
    }

    /** The user's reservations of a code still held. */
    public long held(Accounts.User user, String code) {
        return reservations.values().stream().filter(r -> r.active() && r.userId.equals(user.id) && r.code.equalsIgnoreCase(code)).count();
    }

    private Reply reserve(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        String storeId = call.param("storeId");
        backend.business.requireStore(storeId);
        JsonObject body = call.object();
        String code = Accounts.text(body, "promoCode");
        JsonObject promo = promo(code);
        if (promo == null) {
            throw Reply.fail(400, "EAP0103", "No promo code " + code);
        }
        double amount = Purchases.number(body, "amount", 0);
        if (amount < Purchases.number(promo, "minimumAmount", 0)) {
            throw Reply.fail(400, "EAP0112", "The subtotal is below the promo code's minimum");
        }
        Reservation reservation = new Reservation(Accounts.text(promo, "code"), user.id, storeId, Purchases.number(promo, "percentage", 0));
        reservations.put(reservation.id, reservation);
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", reservation.id);
        answer.addProperty("reductionPercentage", reservation.percentage);
        return Reply.ok(answer);
    }

    /** Releases a held reservation: 204, as the app's rollback expects. */
    private Reply release(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        Reservation reservation = reservation(call.param("reservationId"));
        if (reservation == null || !reservation.userId.equals(user.id) || !reservation.active()) {
            throw Reply.fail(404, "EAP0106", "No reservation " + call.param("reservationId"));
        }
        reservation.status = "RELEASED";
        return Reply.empty(204);
    }

    private JsonObject promo(String code) {
        if (code == null || !backend.seed.has("promoCodes")) {
            return null;
        }
        for (JsonElement element : backend.seed.getAsJsonArray("promoCodes")) {
            if (code.trim().equalsIgnoreCase(Accounts.text(element.getAsJsonObject(), "code"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
