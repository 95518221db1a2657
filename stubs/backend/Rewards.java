/*
 * Stand-in for the app's REST backend: rewards. Points campaigns (redeemed with points), the
 * rewards customer (enrolment) and the points balance, and stamp cards with the reservation of
 * their rewards, all from the seed's "rewards" key.
 *
 * Points and stamps come from paid purchases: whoever takes a purchase as paid calls
 * purchasePaid(user, transactionId, amount), which writes one entry in the user's points ledger
 * (pointsPerDollar points a dollar, rounded down) and, for a purchase of at least a stamp
 * campaign's minimumPurchase, one stamp on the user's card of that campaign. The balance is the
 * sum of the ledger.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Rewards {

    /** One paid purchase in a user's points ledger. */
    public static final class Entry {
        public final String transactionId;
        public final double amount;
        public final int points;

        Entry(String transactionId, double amount, int points) {
            this.transactionId = transactionId;
            this.amount = amount;
            this.points = points;
        }
    }

    /** One stamp card of a user in a stamp campaign. */
    public static final class Card {
        public final String stampCardId = "card-" + UUID.randomUUID().toString().substring(0, 8);
        public final String campaignId;
        /** NEW, ACTIVE, REDEEMABLE, RESERVE or COMPLETED (its reward redeemed in a purchase). */
        public String status = "NEW";
        public int completedStamps;
        public String cardExpiry;
        public String reserveId;
        /** The products reserved as the card's reward: the reserve request's rewards, as JSON. */
        public String reserved;

        Card(String campaignId) {
            this.campaignId = campaignId;
        }
    }

    private final Backend backend;
    /** Rewards customers: user id to customer id. */
    private final Map<String, String> customers = new HashMap<>();
    private final Map<String, List<Entry>> ledger = new HashMap<>();
    /** Each user's cards, oldest first, over all stamp campaigns. */
    private final Map<String, List<Card>> cards = new HashMap<>();

    Rewards(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/{storeId}/rewards/campaigns", call -> campaigns(call, null));
        backend.route("GET", "/business/{storeId}/rewards/campaigns/eligible/{subtotal}",
                call -> campaigns(call, Double.valueOf(call.param("subtotal"))));
        backend.route("GET", "/business/{storeId}/rewards/customer", this::customer);
        backend.route("POST", "/business/{storeId}/rewards/customer/create", this::createCustomer);
        backend.route("GET", "/business/{storeId}/rewards/stamp-cards", this::stampCards);
        backend.route("POST", "/business/{storeId}/rewards/stamp-cards/reserve", this::reserve);
        backend.route("POST", "/business/{storeId}/rewards/stamp-cards/reserve/cancel", this::cancel);
    }

    private JsonObject seed() {
        return backend.seed.getAsJsonObject("rewards");
    }

    /** Records a paid purchase: its points in the user's ledger and a stamp on each stamp campaign it qualifies for. */
    public synchronized void purchasePaid(Accounts.User user, String transactionId, double amount) {
        List<Entry> entries = ledger.computeIfAbsent(user.id, id -> new ArrayList<>());
        for (Entry entry : entries) {
            if (entry.transactionId.equals(transactionId)) {
                return;
            }
        }
        entries.add(new Entry(transactionId, amount, potentialPoints(amount)));
        for (JsonElement element : seed().getAsJsonArray("stampCampaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            if (amount >= campaign.get("minimumPurchase").getAsDouble()) {
                stamp(user, campaign);
            }
        }
    }

    /** The points a purchase of this amount earns. */
    public int potentialPoints(double amount) {
        return (int) Math.floor(amount * seed().get("pointsPerDollar").getAsDouble());
    }

    /** The points a paid purchase earned, or null when none is recorded. */
    public synchronized Integer pointsFor(String transactionId) {
        for (List<Entry> entries : ledger.values()) {
            for (Entry entry : entries) {
                if (entry.transactionId.equals(transactionId)) {
                    return entry.points;
                }
            }
        }
        return null;
    }

    public synchronized int balance(Accounts.User user) {
        int points = 0;
        for (Entry entry : ledger.getOrDefault(user.id, new ArrayList<>())) {
            points += entry.points;
        }
        return points;
    }

    public synchronized boolean isCustomer(Accounts.User user) {
        return customers.containsKey(user.id);
    }

    /** The user's cards, oldest first. */
    public synchronized List<Card> cards(Accounts.User user) {
        return new ArrayList<>(cards.getOrDefault(user.id, new ArrayList<>()));
    }

    /** A purchase took the reserved reward: its card is done. False for an unknown reservation. */
    public synchronized boolean redeem(String reserveId) {
        for (List<Card> list : cards.values()) {
            for (Card card : list) {
                if (reserveId.equals(card.reserveId) && "RESERVE".equals(card.status)) {
                    card.status = "COMPLETED";
                    return true;
                }
            }
        }
        return false;
    }

    private void stamp(Accounts.User user, JsonObject campaign) {
        Card card = openCard(user, campaign);
        card.completedStamps++;
        card.status = "ACTIVE";
        if (card.completedStamps >= campaign.get("milestone").getAsInt()) {
            card.status = "REDEEMABLE";
            card.cardExpiry = LocalDateTime.now().plusDays(campaign.get("validDays").getAsLong()).withNano(0)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /** The user's card still collecting stamps in the campaign; a new one when there is none. */
    private Card openCard(Accounts.User user, JsonObject campaign) {
        String campaignId = Accounts.text(campaign, "campaignId");
        List<Card> list = cards.computeIfAbsent(user.id, id -> new ArrayList<>());
        for (Card card : list) {
            if (card.campaignId.equals(campaignId) && (card.status.equals("NEW") || card.status.equals("ACTIVE"))) {
                return card;
            }
        }
        Card card = new Card(campaignId);
        list.add(card);
        return card;
    }

    private Reply campaigns(Call call, Double subtotal) {
        backend.business.requireStore(call.param("storeId"));
        JsonArray list = new JsonArray();
        for (JsonElement campaign : seed().getAsJsonArray("campaigns")) {
            if (subtotal == null || campaign.getAsJsonObject().get("minimumOrderAmount").getAsDouble() <= subtotal) {
                list.add(Backend.copy(campaign));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("rewardsList", list);
        return Reply.ok(answer);
    }

    private synchronized Reply customer(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("availablePoints", balance(user));
        return Reply.ok(answer);
    }

    /** Enrols the user (the session's enrolment flag follows); a second enrolment is refused in the answer. */
    private synchronized Reply createCustomer(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject answer = new JsonObject();
        if (customers.containsKey(user.id)) {
            answer.addProperty("success", false);
            answer.addProperty("errorMessage", "You are already enrolled for rewards");
            return Reply.ok(answer);
        }
        customers.put(user.id, "cust-" + UUID.randomUUID().toString().substring(0, 8));
        user.agreedForRewardsEnrollment = true;
        answer.addProperty("success", true);
        return Reply.ok(answer);
    }

    /** Each stamp campaign with the user's cards in it (a new card where the user has none). */
    private synchronized Reply stampCards(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonArray campaigns = new JsonArray();
        for (JsonElement element : seed().getAsJsonArray("stampCampaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            openCard(user, campaign);
            JsonObject answer = summary(campaign);
            JsonArray stampCards = new JsonArray();
            for (Card card : cards.get(user.id)) {
                if (card.campaignId.equals(Accounts.text(campaign, "campaignId")) && !card.status.equals("COMPLETED")) {
                    stampCards.add(stampCard(card, campaign));
                }
            }
            answer.add("stampCards", stampCards);
            campaigns.add(answer);
        }
        JsonObject answer = new JsonObject();
        answer.add("campaigns", campaigns);
        return Reply.ok(answer);
    }

    /**
     * Reserves a redeemable card's reward: for each reward group of the card exactly its count of
     * items, each a product of the group with one of its variants. Else 400 (E9101); a card that
     * is not the user's or not redeemable is 404 (E9102) or 409 (E9103).
     */
    private synchronized Reply reserve(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject body = call.object();
        Card card = card(user, Accounts.text(body, "stampCardId"));
        if (!card.status.equals("REDEEMABLE")) {
            throw Reply.fail(409, "E9103", "This stamp card has no reward to redeem");
        }
        JsonObject campaign = stampCampaign(card.campaignId);
        JsonArray rewards = body.has("rewards") && body.get("rewards").isJsonArray() ? body.getAsJsonArray("rewards") : new JsonArray();
        for (JsonElement element : campaign.getAsJsonArray("rewardItems")) {
            JsonObject group = element.getAsJsonObject();
            JsonArray items = itemsOf(rewards, group.get("groupId").getAsInt());
            if (items.size() != group.get("count").getAsInt()) {
                throw Reply.fail(400, "E9101", "Choose " + group.get("count").getAsInt() + " of " + Accounts.text(group, "caption"));
            }
            for (JsonElement item : items) {
                if (!offered(group, item.getAsJsonObject())) {
                    throw Reply.fail(400, "E9101", "Not a product of this reward: " + item);
                }
            }
        }
        card.status = "RESERVE";
        card.reserveId = "rsv-" + UUID.randomUUID().toString().substring(0, 8);
        card.reserved = rewards.toString();
        JsonObject answer = new JsonObject();
        answer.addProperty("reserveId", card.reserveId);
        answer.add("campaign", summary(campaign));
        return Reply.ok(answer);
    }

    /** Gives a reserved reward back to its card. An unknown reservation is 404 (E9104). */
    private synchronized Reply cancel(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        String reserveId = Accounts.text(call.object(), "reserveId");
        for (Card card : cards.getOrDefault(user.id, new ArrayList<>())) {
            if (card.reserveId != null && card.reserveId.equals(reserveId) && card.status.equals("RESERVE")) {
                card.status = "REDEEMABLE";
                card.reserveId = null;
                card.reserved = null;
                return Reply.empty(204);
            }
        }
        throw Reply.fail(404, "E9104", "No such reservation: " + reserveId);
    }

    private Card card(Accounts.User user, String stampCardId) {
        for (Card card : cards.getOrDefault(user.id, new ArrayList<>())) {
            if (card.stampCardId.equals(stampCardId)) {
                return card;
            }
        }
        throw Reply.fail(404, "E9102", "No such stamp card: " + stampCardId);
    }

    private JsonObject stampCampaign(String campaignId) {
        for (JsonElement element : seed().getAsJsonArray("stampCampaigns")) {
            if (campaignId.equals(Accounts.text(element.getAsJsonObject(), "campaignId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no stamp campaign " + campaignId);
    }

    private static JsonArray itemsOf(JsonArray rewards, int groupId) {
        JsonArray items = new JsonArray();
        for (JsonElement reward : rewards) {
            JsonObject object = reward.getAsJsonObject();
            if (object.get("groupId").getAsInt() == groupId && object.has("items")) {
                for (JsonElement item : object.getAsJsonArray("items")) {
                    for (int i = 0; i < Math.max(1, item.getAsJsonObject().get("quantity").getAsInt()); i++) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    private boolean offered(JsonObject group, JsonObject item) {
        String productId = Accounts.text(item, "productId");
        if (!group.getAsJsonArray("productIds").contains(new com.google.gson.JsonPrimitive(productId))) {
            return false;
        }
        JsonObject product = product(productId);
        for (JsonElement type : product.getAsJsonObject("variants").getAsJsonArray("types")) {
            if (Accounts.text(type.getAsJsonObject(), "sku").equals(Accounts.text(item, "variantId"))) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue's product with this id (its "product" part). */
    private JsonObject product(String productId) {
        for (JsonElement category : backend.seed.getAsJsonObject("catalogue").getAsJsonArray("categories")) {
            for (JsonElement details : category.getAsJsonObject().getAsJsonArray("productsFullDetails")) {
                JsonObject product = details.getAsJsonObject().getAsJsonObject("product");
                if (productId.equals(Accounts.text(product, "productId"))) {
                    return product;
                }
            }
        }
        throw new IllegalStateException("no product " + productId + " in the catalogue");
    }

    private static JsonObject summary(JsonObject campaign) {
        JsonObject summary = new JsonObject();
        summary.addProperty("campaignId", Accounts.text(campaign, "campaignId"));
        summary.addProperty("name", Accounts.text(campaign, "name"));
        summary.addProperty("bannerImageUrl", Accounts.text(campaign, "bannerImageUrl"));
        return summary;
    }

    /** A card as the app reads it (StampCard), its reward groups with the products on offer. */
    private JsonObject stampCard(Card card, JsonObject campaign) {
        JsonObject answer = new JsonObject();
        answer.addProperty("stampCardId", card.stampCardId);
        answer.addProperty("status", card.status);
        answer.addProperty("milestone", campaign.get("milestone").getAsInt());
        answer.addProperty("completedStamps", card.completedStamps);
        answer.addProperty("pendingStamps", 0);
        answer.addProperty("cardExpiry", card.cardExpiry);
        answer.addProperty("reserveId", card.reserveId);
        JsonArray rewardItems = new JsonArray();
        for (JsonElement element : campaign.getAsJsonArray("rewardItems")) {
            JsonObject group = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("groupId", group.get("groupId"));
            item.add("caption", group.get("caption"));
            item.add("count", group.get("count"));
            JsonArray products = new JsonArray();
            for (JsonElement productId : group.getAsJsonArray("productIds")) {
                products.add(Backend.copy(product(productId.getAsString())));
            }
            item.add("products", products);
            rewardItems.add(item);
        }
        answer.add("rewardItems", rewardItems);
        return answer;
    }
}
