/*
 * Stand-in for the app's REST backend: payments for purchases (the card gateways, PayPal and the
 * saved cards), with the gateways' pages. Billing is not rebuilt: every payment result, PayPal
 * record and saved-card charge answers NOT PAID and the purchase stays unpaid, unless test code has
 * set billingPays (no endpoint changes it).
 *
 * A payment starts at a gateway's init call (or, for NMI, Tap and DTP, whose init the app doesn't
 * make, at the page that the gateway's return opens): it gets a reference and a page on this
 * server, /gateway/{reference}, that names the URL the gateway sends the customer back to (the
 * link with id "return"; the Apriva page holds its result block instead). The app then asks for
 * the result at the complete, validate or record URL. Not paid is the answer that every result
 * handler of the app reads as "the payment failed": a 5xx (E6025). A paid result records the
 * payment on the purchase (Purchases.Purchase.markPaid) and credits it to the user's rewards
 * (Rewards.purchasePaid: points and stamps).
 *
 * Saved cards are the gateway's: each user's cards, with the limit each may be charged. A charge
 * over the card's limit answers E6205, partial payment: the card covers only part of the order, and
 * the rest is to be paid on the card gateway's page (additionalErrorDetails). A card is saved from
 * a paid purchase (its gateway and the card that paid); the management pages (/pgw/...) list them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Payments {

    /** One payment of a purchase at a gateway. */
    public static final class Payment {
        public final String reference;
        public final String gateway;
        public final String transactionId;
        public final String storeId;
        public final double amount;
        /** Where the gateway's page sends the customer back. */
        public final String returnUrl;
        /** PENDING until its result is asked for; then NOT_PAID or PAID. */
        public volatile String state = "PENDING";
        /** The saved card charged, for a saved-card payment. */
        public volatile String cardId;

        Payment(String reference, String gateway, String transactionId, String storeId, double amount, String returnUrl) {
            this.reference = reference;
            this.gateway = gateway;
            this.transactionId = transactionId;
            this.storeId = storeId;
            this.amount = amount;
            this.returnUrl = returnUrl;
        }
    }

    /** A card saved at a gateway (CardOnFileItem's fields), with the amount it may be charged. */
    public static final class Card {
        public final String cardId;
        public final String maskedCardNumber;
        public final String expirationDate;
        public final String processor;
        public final String gatewayProviderId;
        public final double limit;

        public Card(String maskedCardNumber, String expirationDate, String processor, String gatewayProviderId, double limit) {
            this.cardId = "card-" + UUID.randomUUID().toString().substring(0, 8);
            this.maskedCardNumber = maskedCardNumber;
            this.expirationDate = expirationDate;
            this.processor = processor;
            this.gatewayProviderId = gatewayProviderId;
            this.limit = limit;
        }
    }

    /** Test code alone sets this: billing answers paid. */
    public volatile boolean billingPays;
    /** Test code alone sets this: while it is set, result calls lose their connection unanswered. */
    public volatile boolean resultsUnreachable;

    private final Backend backend;
    private final Map<String, Payment> byReference = new ConcurrentHashMap<>();
    private final List<Payment> payments = new CopyOnWriteArrayList<>();
    /** Saved cards by user id. */
    private final Map<String, List<Card>> cards = new ConcurrentHashMap<>();

    Payments(Backend backend) {
        this.backend = backend;
        String purchase = "/business/{storeId}/purchases/{trx}/payments";
        backend.route("POST", purchase + "/paycorp/init", call -> init(call, "paycorp"));
        backend.route("POST", purchase + "/acme-pgw/init", call -> init(call, "jalrivik-pgw"));
        backend.route("POST", purchase + "/apriva/init", call -> init(call, "apriva"));
        backend.route("POST", purchase + "/creditcall/init", call -> init(call, "creditcall"));
        backend.route("GET", purchase + "/paycorp/complete", call -> result(call, "paycorp"));
        backend.route("GET", purchase + "/sample-pgw/complete", call -> result(call, "jalrivik-pgw"));
        backend.route("GET", purchase + "/jalrivik-pgw/complete", call -> result(call, "jalrivik-pgw"));
        backend.route("GET", purchase + "/apriva/complete", call -> result(call, "apriva"));
        backend.route("GET", purchase + "/creditcall/validate", call -> result(call, "creditcall"));
        backend.route("GET", purchase + "/nmi/complete", call -> result(call, "nmi"));
        backend.route("POST", purchase + "/tap/validate", call -> result(call, "tap"));
        backend.route("GET", purchase + "/dtp/complete", call -> result(call, "dtp"));
        backend.route("POST", purchase + "/paypal/record", this::recordPayPal);
        backend.route("GET", "/business/{storeId}/payments/card-on-file", this::savedCards);
        backend.route("POST", purchase + "/card-on-file/pay", this::charge);
        backend.route("POST", purchase + "/card-on-file/save", this::saveCard);
        backend.route("GET", "/business/{businessId}/payments/acme-pgw/cof-manage-link", this::manageLink);
        backend.route("GET", "/gateway/{reference}", this::page);
        backend.route("POST", "/pgw/api/v1/consumer/login/token", this::gatewayLogin);
        backend.route("GET", "/pgw/consumer/cards", this::cardsPage);
    }

    // ---- what tests read and set up ----

    /** The purchase's payments, oldest first. */
    public List<Payment> of(String transactionId) {
        List<Payment> list = new ArrayList<>();
        for (Payment payment : payments) {
            if (payment.transactionId.equals(transactionId)) {
                list.add(payment);
            }
        }
        return list;
    }

    /** The user's saved cards (a copy). */
    public List<Card> cards(Accounts.User user) {
        return new ArrayList<>(cards.getOrDefault(user.id, List.of()));
    }

    /** A card the user saved at the gateway before (the gateway's vault is billing's part). */
    public Card addCard(Accounts.User user, Card card) {
        cards.computeIfAbsent(user.id, id -> new CopyOnWriteArrayList<>()).add(card);
        return card;
    }

    /**
     * The page that the gateway's return opens for a payment that the app doesn't start with an
     * init call (NMI, Tap, DTP): the purchase's payment at that gateway and its page URL.
     */
    public String pageFor(String gateway, String transactionId) {
        Purchases.Purchase purchase = backend.purchases.purchase(transactionId);
        if (purchase == null) {
            throw new IllegalArgumentException("no purchase " + transactionId);
        }
        return pageUrl(start(gateway, purchase, purchase.total(), null));
    }

    // ---- init ----

    private Reply init(Call call, String gateway) {
        Purchases.Purchase purchase = unpaid(call);
        JsonObject body = call.object();
        double amount = body.has("amount") ? body.get("amount").getAsDouble() : purchase.total();
        if (Math.abs(amount - purchase.total()) > 0.005) {
            throw Reply.fail(400, "E6022", "The amount " + amount + " is not the purchase's total " + purchase.total());
        }
        String redirect = body.has("redirectUrl") && !body.get("redirectUrl").isJsonNull() ? body.get("redirectUrl").getAsString() : null;
        if ("jalrivik-pgw".equals(gateway) && redirect == null) {
            throw Reply.fail(400, "E6023", "A redirect URL is required");
        }
        Payment payment = start(gateway, purchase, amount, redirect);
        JsonObject answer = new JsonObject();
        answer.addProperty("paymentUrl", pageUrl(payment));
        return Reply.ok(answer);
    }

    /** A new payment; its return URL is the given one or the gateway's own return to the app. */
    private Payment start(String gateway, Purchases.Purchase purchase, double amount, String redirect) {
        String reference = gateway + "-" + UUID.randomUUID().toString().substring(0, 12);
        String services = backend.url();
        String store = purchase.storeId;
        String trx = purchase.transactionId;
        String business = backend.business.businessId();
        String back;
        switch (gateway) {
            case "paycorp":
                back = services + "/business/" + store + "/purchases/" + trx + "/payments/paycorp/complete?reqid=" + reference;
                break;
            case "nmi":
                back = services + "/business/" + store + "/purchases/" + trx + "/payments/nmi/complete?token-id=" + reference;
                break;
            case "creditcall":
                back = services + "/business/" + business + "/purchases/" + trx + "/payments/creditcall/validate?ref=" + reference;
                break;
            case "tap":
                back = services + "/business/" + business + "/tap/web-payments/results?refId=" + reference;
                break;
            case "dtp":
                back = services + "/business/" + business + "/purchases/" + trx + "/payments/dtp/complete?ref=" + reference;
                break;
            case "apriva":
                back = null;
                break;
            default:
                back = redirect != null ? redirect + (redirect.contains("?") ? "&" : "?") + "reference=" + reference
                        : services + "/business/" + store + "/purchases/" + trx + "/payments/" + gateway + "/complete?reference=" + reference;
        }
        Payment payment = new Payment(reference, gateway, trx, store, amount, back);
        byReference.put(reference, payment);
        payments.add(payment);
        return payment;
    }

    private String pageUrl(Payment payment) {
        return backend.url() + "/gateway/" + payment.reference;
    }

    // ---- results ----

    /**
     * The result of the purchase's last payment at the gateway: not paid (the purchase stays
     * unpaid) unless billing pays. A result asked for with no payment started is a 404 (E6026).
     */
    private Reply result(Call call, String gateway) {
        Purchases.Purchase purchase = own(call);
        if (resultsUnreachable) {
            return Reply.dropped();
        }
        Payment payment = null;
        for (Payment each : of(purchase.transactionId)) {
            if (each.gateway.equals(gateway)) {
                payment = each;
            }
        }
        if (payment == null) {
            throw Reply.fail(404, "E6026", "No " + gateway + " payment was started for " + purchase.transactionId);
        }
        if (!settle(payment, purchase)) {
            return notPaid();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", purchase.transactionId);
        answer.addProperty("reference", payment.reference);
        answer.addProperty("status", "PAID");
        return Reply.ok(answer);
    }

    /** Billing's answer for the payment: paid only when test code has said so. */
    private boolean settle(Payment payment, Purchases.Purchase purchase) {
        if (!billingPays) {
            payment.state = "NOT_PAID";
            return false;
        }
        payment.state = "PAID";
        purchase.markPaid(methodOf(payment.gateway));
        backend.rewards.purchasePaid(backend.accounts.byId(purchase.userId), purchase.transactionId, purchase.total());
        return true;
    }

    private static String methodOf(String gateway) {
        switch (gateway) {
            case "paycorp": return "PAY_WITH_PAY_CORP";
            case "jalrivik-pgw": return "PAY_WITH_JALRIVIK_PGW";
            case "apriva": return "PAY_WITH_APRIVA";
            case "creditcall": return "PAY_WITH_WORLD_PAY";
            case "nmi": return "PAY_WITH_NMI";
            case "tap": return "PAY_WITH_CAS";
            case "dtp": return "PAY_WITH_IPG";
            case "paypal": return "PAY_WITH_PAYPAL";
            default: return "PAY_NOW";
        }
    }

    /** The payment was not completed at the gateway. */
    private static Reply notPaid() {
        return Reply.error(502, "E6025", "The payment was not completed");
    }

    /**
     * A PayPal payment (the SDK's confirmation id) recorded on the purchase: a transaction id when
     * PayPal has taken it; else the code of why not (RecordPayPalPaymentResponse).
     */
    private Reply recordPayPal(Call call) {
        Purchases.Purchase purchase = own(call);
        String paymentId = Accounts.text(call.object(), "paymentId");
        if (paymentId == null) {
            throw Reply.fail(400, "E6301", "A PayPal payment id is required");
        }
        Payment payment = new Payment(paymentId, "paypal", purchase.transactionId, purchase.storeId, purchase.total(), null);
        payments.add(payment);
        JsonObject answer = new JsonObject();
        if (!settle(payment, purchase)) {
            answer.addProperty("code", "PAYPAL_PAYMENT_NOT_COMPLETED");
            return Reply.ok(answer);
        }
        answer.addProperty("transactionId", purchase.transactionId);
        JsonObject paypal = new JsonObject();
        paypal.addProperty("payerId", "payer-" + Math.abs(paymentId.hashCode()));
        answer.add("payment", paypal);
        return Reply.ok(answer);
    }

    // ---- saved cards ----

    private Reply savedCards(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        backend.business.requireStore(call.param("storeId"));
        JsonArray items = new JsonArray();
        for (Card card : cards(user)) {
            items.add(item(card));
        }
        JsonObject answer = new JsonObject();
        answer.add("cardOnFileItems", items);
        return Reply.ok(answer);
    }

    private JsonObject item(Card card) {
        JsonObject item = new JsonObject();
        item.addProperty("cardId", card.cardId);
        item.addProperty("maskedCardNumber", card.maskedCardNumber);
        item.addProperty("expirationDate", card.expirationDate);
        item.addProperty("processor", card.processor);
        item.addProperty("processorLogoUrl", backend.url() + "/gateway/logos/" + card.processor.toLowerCase() + ".png");
        item.addProperty("gatewayProviderId", card.gatewayProviderId);
        return item;
    }

    /**
     * Charges a saved card for the purchase: over the card's limit, E6205 with the page for the
     * rest (at the card's gateway); else billing's answer (not paid, E6025).
     */
    private Reply charge(Call call) {
        Purchases.Purchase purchase = unpaid(call);
        String cardId = Accounts.text(call.object(), "cardId");
        Card card = null;
        for (Card each : cards.getOrDefault(purchase.userId, List.of())) {
            if (each.cardId.equals(cardId)) {
                card = each;
            }
        }
        if (card == null) {
            throw Reply.fail(404, "E6201", "No saved card " + cardId);
        }
        if (purchase.total() > card.limit) {
            Payment rest = start(card.gatewayProviderId, purchase, purchase.total(), null);
            rest.cardId = card.cardId;
            Reply reply = Reply.error(400, "E6205", "The card covers " + card.limit + " of " + purchase.total());
            ((JsonObject) reply.body).addProperty("additionalErrorDetails", "/gateway/" + rest.reference);
            return reply;
        }
        Payment payment = new Payment("cof-" + UUID.randomUUID().toString().substring(0, 12), card.gatewayProviderId,
                purchase.transactionId, purchase.storeId, purchase.total(), null);
        payment.cardId = card.cardId;
        payments.add(payment);
        if (!settle(payment, purchase)) {
            return notPaid();
        }
        JsonObject line = Backend.copy(purchase.record.getAsJsonArray("purchaseEntries").get(0)).getAsJsonObject();
        return Reply.ok(line);
    }

    /**
     * Saves the card that paid the purchase (204). A purchase not paid by a card gateway, or a card
     * already saved, answers E6204.
     */
    private Reply saveCard(Call call) {
        Purchases.Purchase purchase = own(call);
        Payment paid = null;
        for (Payment payment : of(purchase.transactionId)) {
            if ("PAID".equals(payment.state) && !"paypal".equals(payment.gateway)) {
                paid = payment;
            }
        }
        if (paid == null) {
            throw Reply.fail(400, "E6204", "The purchase was not paid by card");
        }
        String masked = "xxxx-xxxx-xxxx-" + String.valueOf(Math.abs(paid.reference.hashCode()) % 10000 + 10000).substring(1);
        Accounts.User user = backend.accounts.requireUser(call);
        for (Card card : cards(user)) {
            if (card.maskedCardNumber.equals(masked) || card.cardId.equals(paid.cardId)) {
                throw Reply.fail(400, "E6204", "The card is already saved");
            }
        }
        addCard(user, new Card(masked, "12/30", "Visa", paid.gateway, 500));
        return Reply.empty(204);
    }

    // ---- the gateway's pages ----

    private Reply manageLink(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("manageUrl", backend.url() + "/pgw/consumer/cards?business=" + call.param("businessId")
                + "&customer=" + URLEncoder.encode(user.email, StandardCharsets.UTF_8));
        return Reply.ok(answer);
    }

    /** The gateway's payment page for a payment. */
    private Reply page(Call call) {
        Payment payment = byReference.get(call.param("reference"));
        if (payment == null) {
            return Reply.html(html("Payment", "<p id=\"error\">This payment page has expired.</p>"));
        }
        Purchases.Purchase purchase = backend.purchases.purchase(payment.transactionId);
        String order = purchase == null ? payment.transactionId : purchase.orderNumber;
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"order\">Order ").append(escape(order)).append(": ")
                .append(String.format("%.2f", payment.amount)).append("</p>\n");
        if (payment.returnUrl != null) {
            body.append("<form method=\"get\" action=\"").append(escape(payment.returnUrl)).append("\">")
                    .append("<input name=\"card\"><button type=\"submit\">Pay</button></form>\n")
                    .append("<a id=\"return\" href=\"").append(escape(payment.returnUrl)).append("\">Back to the shop</a>\n");
        } else {
            body.append("<div id=\"divManualCreditSaleResponse\">{\"transactionRequestData\":{\"uniqueIdentifier\":\"")
                    .append(payment.reference).append("\"}}</div>\n");
        }
        return Reply.html(html(payment.gateway + " payment", body.toString()));
    }

    /**
     * The gateway's sign-in for saved-card management: the user's token (form fields token,
     * businessId, redirectUrl), then the management page that redirectUrl names.
     */
    private Reply gatewayLogin(Call call) {
        Map<String, String> form = form(call.body);
        Accounts.User user = backend.accounts.userOf(form.get("token"));
        if (user == null) {
            return Reply.html(html("Sign in", "<p id=\"error\">Your session has expired.</p>"));
        }
        String redirect = form.get("redirectUrl");
        return Reply.html(html("Signed in", "<p>Signed in as " + escape(user.email) + "</p>\n<a id=\"return\" href=\""
                + escape(redirect == null ? "" : redirect) + "\">Continue</a>"));
    }

    /** The management page: the customer's saved cards. */
    private Reply cardsPage(Call call) {
        Accounts.User user = backend.accounts.byEmail(call.query.get("customer"));
        StringBuilder body = new StringBuilder("<ul id=\"cards\">\n");
        if (user != null) {
            for (Card card : cards(user)) {
                body.append("<li>").append(escape(card.processor)).append(' ').append(escape(card.maskedCardNumber))
                        .append(" <button name=\"remove\" value=\"").append(card.cardId).append("\">Remove</button></li>\n");
            }
        }
        body.append("</ul>");
        return Reply.html(html("Saved cards", body.toString()));
    }

    // ---- helpers ----

    /** The caller's purchase named in the path; else a 404. */
    private Purchases.Purchase own(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        Purchases.Purchase purchase = backend.purchases.purchase(call.param("trx"));
        if (purchase == null || !user.id.equals(purchase.userId)) {
            throw Reply.fail(404, "E2601", "No purchase " + call.param("trx"));
        }
        return purchase;
    }

    /** The caller's purchase, which must still be unpaid. */
    private Purchases.Purchase unpaid(Call call) {
        Purchases.Purchase purchase = own(call);
        if (purchase.paid) {
            throw Reply.fail(400, "E6024", "The purchase is already paid");
        }
        return purchase;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new ConcurrentHashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><title>" + escape(title) + "</title></head><body>\n<h1>" + escape(title)
                + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
