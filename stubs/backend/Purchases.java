/*
 * Stand-in for the app's REST backend: bills, purchases, delivery areas and quotes, and the points
 * that purchases earn (in the rewards ledger, Rewards.purchasePaid). Bills are priced from the seed catalogue and the request (variants, add-ons,
 * quantities, bundles, tax, service charge, the store's flat fees, delivery fee, tip, a reserved
 * promo code, redeemed rewards); purchases are kept per user, in memory, with an order number.
 *
 * Paid or not: a purchase is paid once a payment for it has been recorded (markPaid: a gateway,
 * PayPal or the saved card; the billing stand-ins answer unpaid, so only test code calls it). Cash on
 * collection is paid at the store, so such a purchase stays unpaid here: the app asks for its
 * potential points, and points are awarded only for paid purchases.
 *
 * Orders taken at a store (seed "purchases.inStoreOrders", placed so many days ago) have no user
 * until one claims them for rewards (sync-customer).
 *
 * Stock and limits (seed "purchases"): a stock count per product (products not listed are not
 * counted), lowered by every order; a monthly order limit per store; at most so many orders for one
 * scheduled time at a store; at a store that throttles orders, a time slot holds at most the seed's
 * throttling.maxOrdersPerSlot orders (an order placed counts in the slot that the app's time picker
 * asks about). Orders past them are refused with the codes the app's mappers read (E3006 with one
 * message per short line, E8003, E20005).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Purchases {

    static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One purchase: its record as the app reads it (PurchaseHistory), and its state. */
    public static final class Purchase {
        public final String transactionId;
        public final String orderNumber;
        public final String storeId;
        /** The user who placed it; null for an order taken at the store (seed). */
        public volatile String userId;
        /** The PurchaseHistory JSON. */
        public final JsonObject record;
        public volatile boolean paid;
        /** Linked to a user's rewards (by paying in the app or by claiming it later). */
        public volatile boolean rewardsLinked;
        public final LocalDateTime placed;

        Purchase(String transactionId, String orderNumber, String storeId, String userId, JsonObject record, LocalDateTime placed) {
            this.transactionId = transactionId;
            this.orderNumber = orderNumber;
            this.storeId = storeId;
            this.userId = userId;
            this.record = record;
            this.placed = placed;
        }

        /** The record as JSON text (for readers with their own Gson). */
        public String json() {
            return record.toString();
        }

        public String paymentMethod() {
            return Accounts.text(record, "paymentMethod");
        }

        public double total() {
            return record.get("totalAmount").getAsDouble();
        }

        /** Records a payment (gateways, PayPal, saved card): the purchase is paid and accepted. */
        public synchronized void markPaid(String paymentMethod) {
            paid = true;
            if (paymentMethod != null) {
                record.addProperty("paymentMethod", paymentMethod);
            }
            record.addProperty("paymentStatus", "PAID");
            record.addProperty("purchaseStatus", "ACCEPTED");
        }
    }

    private final Backend backend;
    private final Map<String, Purchase> byTransaction = new ConcurrentHashMap<>();
    private final Map<String, Integer> stock = new ConcurrentHashMap<>();
    private final AtomicInteger orderSequence = new AtomicInteger(1000);
    private final AtomicInteger lineSequence = new AtomicInteger();
    /** Delivery quotes given, by id, so an accepted one is priced as it was quoted. */
    private final Map<String, JsonObject> quotations = new ConcurrentHashMap<>();

    Purchases(Backend backend) {
        this.backend = backend;
        JsonObject seed = settings();
        if (seed.has("stock")) {
            for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("stock").entrySet()) {
                stock.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        if (seed.has("inStoreOrders")) {
            for (JsonElement element : seed.getAsJsonArray("inStoreOrders")) {
                JsonObject order = element.getAsJsonObject();
                JsonObject record = Backend.copy(order).getAsJsonObject();
                String trx = UUID.randomUUID().toString();
                record.addProperty("transactionId", trx);
                record.addProperty("paymentStatus", "PAID");
                record.addProperty("purchaseStatus", "COMPLETED");
                LocalDateTime placed = LocalDateTime.now().minusDays(order.get("daysAgo").getAsLong());
                record.remove("daysAgo");
                record.addProperty("purchaseDate", API_DATE.format(placed));
                Purchase purchase = new Purchase(trx, Accounts.text(order, "orderNumber"), Accounts.text(order, "storeId"),
                        null, record, placed);
                purchase.paid = true;
                byTransaction.put(trx, purchase);
            }
        }
        backend.route("POST", "/business/{storeId}/purchases/checkBill", this::checkBill);
        backend.route("POST", "/business/{storeId}/purchases", this::place);
        backend.route("GET", "/business/{storeId}/purchases/lookup/start/{start}/limit/{limit}", this::lookup);
        backend.route("POST", "/business/{storeId}/purchases/checkLocation", this::checkLocation);
        backend.route("POST", "/business/{storeId}/purchases/delivery/quotations", this::quotations);
        backend.route("POST", "/business/{storeId}/purchases/sync-customer", this::syncCustomer);
        backend.route("GET", "/business/{storeId}/purchases/{trx}", call -> Reply.ok(own(call).record));
        backend.route("GET", "/business/{storeId}/purchases/{trx}/sync", call -> Reply.ok(own(call).record));
        backend.route("DELETE", "/business/{storeId}/purchases/{trx}", this::remove);
        backend.route("POST", "/business/order-ahead/{storeId}/purchases/{trx}/mark-customer-arrived-at-store", this::arrived);
        backend.route("GET", "/business/{storeId}/rewards/purchase/{trx}/points", this::awardPoints);
        backend.route("GET", "/business/{storeId}/rewards/purchase/{trx}/potentialPoints", this::potentialPoints);
        backend.route("POST", "/business/{storeId}/recommendations/checkout", this::recommendations);
        backend.route("GET", "/delivery/track/{quotationId}", this::trackingPage);
    }

    /** The store moves a purchase on (PENDING, ACCEPTED, READY, COMPLETED, ...): for test code. */
    public void setStatus(String transactionId, String status) {
        purchase(transactionId).record.addProperty("purchaseStatus", status);
    }

    /** The purchase with this transaction id, or null. */
    public Purchase purchase(String transactionId) {
        return transactionId == null ? null : byTransaction.get(transactionId);
    }

    /** The user's purchases, newest first. */
    public List<Purchase> of(Accounts.User user) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : byTransaction.values()) {
            if (user.id.equals(purchase.userId)) {
                list.add(purchase);
            }
        }
        list.sort((a, b) -> b.placed.compareTo(a.placed));
        return list;
    }

    /** What is left of a product's stock, or null when it is not counted. */
    public Integer stock(String productId) {
        return stock.get(productId);
    }

    private JsonObject settings() {
        JsonObject settings = backend.seed.getAsJsonObject("purchases");
        return settings == null ? new JsonObject() : settings;
    }

    // ---- bills ----

    private Reply checkBill(Call call) {
        JsonObject store = backend.business.requireStore(call.param("storeId"));
        return Reply.ok(price(store, call.object(), backend.accounts.userOf(call.bearer())));
    }

    /** The bill (CartQuoteResponse) of a CheckoutRequest at the store. */
    JsonObject price(JsonObject store, JsonObject request, Accounts.User user) {
        double storeTax = number(store, "taxPercentage", 0);
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal taxBase = BigDecimal.ZERO;
        JsonArray entries = new JsonArray();
        for (JsonElement element : array(request, "purchases")) {
            JsonObject line = line(element.getAsJsonObject());
            entries.add(line);
            BigDecimal amount = BigDecimal.valueOf(line.get("itemPrice").getAsDouble());
            subTotal = subTotal.add(amount);
            taxBase = taxBase.add(amount.multiply(BigDecimal.valueOf(line.remove("taxRate").getAsDouble())));
        }
        JsonArray bundles = new JsonArray();
        for (JsonElement element : array(request, "bundledPurchases")) {
            JsonObject bundle = bundleLine(element.getAsJsonObject());
            bundles.add(bundle);
            BigDecimal amount = BigDecimal.valueOf(bundle.get("unitPrice").getAsDouble()).multiply(BigDecimal.valueOf(bundle.get("count").getAsInt()));
            subTotal = subTotal.add(amount);
            taxBase = taxBase.add(amount.multiply(BigDecimal.valueOf(storeTax)));
        }

        JsonObject quote = new JsonObject();
        quote.addProperty("subTotalAmount", money(subTotal));
        quote.add("purchaseEntries", entries);
        quote.add("bundledPurchaseEntries", bundles);

        // Discounts: a reserved promo code, then the redeemed rewards.
        BigDecimal promoAmount = BigDecimal.ZERO;
        PromoCodes.Reservation reservation = backend.promoCodes.reservation(Accounts.text(request, "promoReservationId"));
        if (reservation != null && reservation.active()) {
            promoAmount = round(subTotal.multiply(BigDecimal.valueOf(reservation.percentage)).divide(BigDecimal.valueOf(100)));
            JsonObject promo = new JsonObject();
            promo.addProperty("promoCode", reservation.code);
            promo.addProperty("amount", money(promoAmount));
            promo.addProperty("percentage", reservation.percentage);
            quote.add("promo", promo);
        }
        BigDecimal rewardsAmount = BigDecimal.ZERO;
        JsonArray discounts = new JsonArray();
        for (JsonElement element : array(request, "redeemableRewards")) {
            JsonObject campaign = campaign(element.getAsJsonObject().get("rewardsId"));
            if (campaign == null || subTotal.doubleValue() < number(campaign, "minimumOrderAmount", 0)) {
                continue;
            }
            double value = campaign.has("discountRuleData") ? number(campaign.getAsJsonObject("discountRuleData"), "amount", 0) : 0;
            boolean percentage = "PERCENTAGE_BASED_DISCOUNT_RULE".equals(Accounts.text(campaign, "rewardsRuleType"));
            BigDecimal applied = percentage ? round(subTotal.multiply(BigDecimal.valueOf(value)).divide(BigDecimal.valueOf(100)))
                    : BigDecimal.valueOf(value).min(subTotal.subtract(promoAmount).subtract(rewardsAmount));
            rewardsAmount = rewardsAmount.add(applied);
            JsonObject discount = new JsonObject();
            discount.addProperty("name", Accounts.text(campaign, "ruleName"));
            discount.addProperty("type", Accounts.text(campaign, "rewardsRuleType"));
            discount.addProperty("rewardDiscount", true);
            discount.addProperty("ruleId", campaign.get("ruleId").getAsLong());
            if (percentage) {
                discount.addProperty("percentage", value);
            } else {
                discount.addProperty("amount", value);
            }
            JsonObject entry = new JsonObject();
            entry.add("discount", discount);
            entry.addProperty("appliedAmount", money(applied));
            discounts.add(entry);
        }
        quote.add("discounts", discounts);

        // Tax on what is left after the discounts, at each line's rate.
        BigDecimal discounted = subTotal.subtract(promoAmount).subtract(rewardsAmount);
        BigDecimal tax = subTotal.signum() == 0 ? BigDecimal.ZERO
                : round(taxBase.divide(BigDecimal.valueOf(100)).multiply(discounted).divide(subTotal, 6, RoundingMode.HALF_UP));
        JsonObject taxInfo = new JsonObject();
        taxInfo.addProperty("amount", money(tax));
        quote.add("tax", taxInfo);

        BigDecimal service = round(discounted.multiply(BigDecimal.valueOf(number(store, "serviceChargePercentage", 0))).divide(BigDecimal.valueOf(100)));
        JsonObject serviceCharge = new JsonObject();
        serviceCharge.addProperty("amount", money(service));
        serviceCharge.addProperty("percentage", number(store, "serviceChargePercentage", 0));
        quote.add("serviceCharge", serviceCharge);
        JsonObject storeDiscount = new JsonObject();
        storeDiscount.addProperty("amount", 0);
        storeDiscount.addProperty("percentage", 0);
        quote.add("discount", storeDiscount);

        // Delivery: an accepted quote as it was quoted, else the delivery area's charge.
        BigDecimal delivery = BigDecimal.ZERO;
        JsonObject deliveryInfo = request.has("deliveryInfo") && request.get("deliveryInfo").isJsonObject()
                ? Backend.copy(request.get("deliveryInfo")).getAsJsonObject() : null;
        if (deliveryInfo != null) {
            JsonObject accepted = deliveryInfo.has("acceptedDeliveryChargeQuotation") && deliveryInfo.get("acceptedDeliveryChargeQuotation").isJsonObject()
                    ? quotations.get(Accounts.text(deliveryInfo.getAsJsonObject("acceptedDeliveryChargeQuotation"), "deliveryQuotationId")) : null;
            if (accepted != null) {
                delivery = BigDecimal.valueOf(accepted.get("amount").getAsDouble());
                deliveryInfo.add("acceptedDeliveryChargeQuotation", Backend.copy(accepted));
                JsonObject gateway = new JsonObject();
                gateway.addProperty("deliveryQuotationId", Accounts.text(accepted, "deliveryQuotationId"));
                gateway.addProperty("deliveryEstimatedTime", API_DATE.format(LocalDateTime.now(ZoneId.of("UTC"))
                        .plusMinutes(accepted.get("minutes").getAsLong())) + "+0000");
                gateway.addProperty("trackingUrl", backend.url() + "/delivery/track/" + Accounts.text(accepted, "deliveryQuotationId"));
                deliveryInfo.add("deliveryGatewayInfo", gateway);
            } else {
                deliveryInfo.remove("acceptedDeliveryChargeQuotation");
                JsonObject area = deliveryArea(store, Accounts.text(deliveryInfo, "deliveryArea"));
                if (area != null) {
                    delivery = BigDecimal.valueOf(number(area, "deliveryCharge", 0));
                }
            }
            quote.add("deliveryInfo", deliveryInfo);
        }
        JsonObject deliveryCharge = new JsonObject();
        deliveryCharge.addProperty("amount", money(delivery).toString());
        quote.add("deliveryCharge", deliveryCharge);

        BigDecimal tip = round(BigDecimal.valueOf(request.has("tipAmount") ? request.get("tipAmount").getAsDouble() : 0));
        JsonObject tipAmount = new JsonObject();
        tipAmount.addProperty("amount", money(tip));
        quote.add("tip", tipAmount);

        // The store's flat (convenience) fees, each added whole.
        BigDecimal fees = BigDecimal.ZERO;
        JsonArray flatFees = new JsonArray();
        for (JsonElement fee : array(store, "flatFees")) {
            fees = fees.add(BigDecimal.valueOf(number(fee.getAsJsonObject(), "amount", 0)));
            flatFees.add(Backend.copy(fee));
        }
        quote.add("flatFees", flatFees);

        quote.addProperty("totalAmount", money(discounted.add(tax).add(service).add(delivery).add(tip).add(fees)));
        return quote;
    }

    /** A bill line (PurchaseOrderItem) for a CheckoutItem; its tax rate rides along as taxRate. */
    private JsonObject line(JsonObject item) {
        String productId = Accounts.text(item, "productId");
        JsonObject product = product(productId);
        if (product == null) {
            throw Reply.fail(404, "E3001", "No product " + productId);
        }
        JsonObject variants = product.getAsJsonObject("variants");
        JsonObject variant = null;
        for (JsonElement type : variants.getAsJsonArray("types")) {
            if (type.getAsJsonObject().get("sku").getAsString().equals(Accounts.text(item, "variantId"))) {
                variant = type.getAsJsonObject();
            }
        }
        if (variant == null) {
            throw Reply.fail(404, "E3002", "No variant " + Accounts.text(item, "variantId") + " of " + productId);
        }
        int count = item.has("quantity") ? item.get("quantity").getAsInt() : 1;
        BigDecimal variantPrice = BigDecimal.valueOf(variant.getAsJsonObject("price").get("amount").getAsDouble());
        BigDecimal unit = variantPrice;
        JsonArray addOns = new JsonArray();
        for (JsonElement id : array(item, "addOnSubTypeIds")) {
            JsonObject addOn = addOn(product, id.getAsString());
            if (addOn == null) {
                throw Reply.fail(404, "E3003", "No add-on " + id.getAsString() + " for " + productId);
            }
            unit = unit.add(BigDecimal.valueOf(addOn.get("addOnPrice").getAsDouble()));
            addOns.add(addOn);
        }
        JsonObject line = new JsonObject();
        String lineItemId = Accounts.text(item, "lineItemId");
        line.addProperty("lineItemId", lineItemId != null ? lineItemId : "li-" + lineSequence.incrementAndGet());
        line.addProperty("productId", productId);
        line.addProperty("productName", Accounts.text(product, "name"));
        line.addProperty("variantId", Accounts.text(variant, "sku"));
        line.addProperty("variantName", Accounts.text(variants, "name") + " - " + Accounts.text(variant, "name"));
        line.addProperty("count", count);
        line.addProperty("variantPrice", money(variantPrice));
        line.addProperty("taxExclusivePrice", money(unit));
        double rate = number(product, "taxPercentage", 0);
        line.addProperty("taxInclusivePrice", money(round(unit.multiply(BigDecimal.valueOf(100 + rate)).divide(BigDecimal.valueOf(100)))));
        line.addProperty("itemPrice", money(unit.multiply(BigDecimal.valueOf(count))));
        line.addProperty("redeemable", false);
        line.add("addOns", addOns);
        if (Accounts.text(item, "note") != null) {
            line.addProperty("note", Accounts.text(item, "note"));
        }
        line.addProperty("taxRate", rate);
        return line;
    }

    /** A bundle line (PurchaseOrderBundledItem) for a CheckoutBundledItem. */
    private JsonObject bundleLine(JsonObject item) {
        String bundleId = Accounts.text(item, "productBundleId");
        JsonObject bundle = null;
        for (JsonElement element : backend.seed.getAsJsonObject("catalogue").getAsJsonArray("productBundles")) {
            if (bundleId != null && bundleId.equals(Accounts.text(element.getAsJsonObject(), "bundleId"))) {
                bundle = element.getAsJsonObject();
            }
        }
        if (bundle == null) {
            throw Reply.fail(404, "E3001", "No bundle " + bundleId);
        }
        boolean useBundlePrice = bundle.has("useBundlePrice") && bundle.get("useBundlePrice").getAsBoolean();
        BigDecimal unit = useBundlePrice ? BigDecimal.valueOf(bundle.get("price").getAsDouble()) : BigDecimal.ZERO;
        JsonArray entries = new JsonArray();
        for (JsonElement element : array(item, "purchases")) {
            JsonObject line = line(element.getAsJsonObject());
            line.remove("taxRate");
            BigDecimal linePrice = BigDecimal.valueOf(line.get("itemPrice").getAsDouble());
            BigDecimal variantPart = BigDecimal.valueOf(line.get("variantPrice").getAsDouble()).multiply(BigDecimal.valueOf(line.get("count").getAsInt()));
            // With the bundle's price, only the add-ons chosen in it cost extra.
            unit = unit.add(useBundlePrice ? linePrice.subtract(variantPart) : linePrice);
            entries.add(line);
        }
        JsonObject line = new JsonObject();
        String lineItemId = Accounts.text(item, "bundledLineItemId");
        line.addProperty("bundledLineItemId", lineItemId != null ? lineItemId : "bli-" + lineSequence.incrementAndGet());
        line.addProperty("productBundleId", bundleId);
        line.addProperty("name", Accounts.text(bundle, "name"));
        line.addProperty("count", item.has("quantity") ? item.get("quantity").getAsInt() : 1);
        line.addProperty("unitPrice", money(unit));
        line.addProperty("useBundlePrice", useBundlePrice);
        line.add("purchaseEntries", entries);
        return line;
    }

    /** The catalogue's product (the "product" of a productsFullDetails entry), or null. */
    JsonObject product(String productId) {
        for (JsonElement category : backend.seed.getAsJsonObject("catalogue").getAsJsonArray("categories")) {
            for (JsonElement details : category.getAsJsonObject().getAsJsonArray("productsFullDetails")) {
                JsonObject product = details.getAsJsonObject().getAsJsonObject("product");
                if (productId != null && productId.equals(Accounts.text(product, "productId"))) {
                    return product;
                }
            }
        }
        return null;
    }

    /** The product's add-on sub-type with this SKU, as a PurchaseOrderItemAddon, or null. */
    private static JsonObject addOn(JsonObject product, String sku) {
        for (JsonElement addOn : array(product, "addOns")) {
            for (JsonElement type : array(addOn.getAsJsonObject(), "types")) {
                for (JsonElement subType : array(type.getAsJsonObject(), "subTypes")) {
                    if (sku.equals(Accounts.text(subType.getAsJsonObject(), "sku"))) {
                        JsonObject line = new JsonObject();
                        line.addProperty("addOnName", Accounts.text(addOn.getAsJsonObject(), "name"));
                        line.addProperty("addOnTypeName", Accounts.text(type.getAsJsonObject(), "name"));
                        line.addProperty("addOnSubTypeName", Accounts.text(subType.getAsJsonObject(), "name"));
                        line.addProperty("addOnSubTypeId", sku);
                        line.addProperty("addOnPrice", subType.getAsJsonObject().getAsJsonObject("price").get("amount").getAsDouble());
                        line.addProperty("quantity", 1);
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /** A rewards campaign of the seed (rewards.campaigns, RewardsCampaign's fields) by rule id. */
    private JsonObject campaign(JsonElement ruleId) {
        JsonObject rewards = backend.seed.getAsJsonObject("rewards");
        if (ruleId == null || ruleId.isJsonNull() || rewards == null || !rewards.has("campaigns")) {
            return null;
        }
        for (JsonElement campaign : rewards.getAsJsonArray("campaigns")) {
            if (campaign.getAsJsonObject().get("ruleId").getAsLong() == ruleId.getAsLong()) {
                return campaign.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- orders ----

    private Reply place(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        String storeId = call.param("storeId");
        JsonObject store = backend.business.requireStore(storeId);
        JsonObject request = call.object();
        if (array(request, "purchases").size() == 0 && array(request, "bundledPurchases").size() == 0) {
            throw Reply.fail(400, "E1121", "The order is empty");
        }
        JsonObject bill = price(store, request, user);
        synchronized (this) {
            checkLimits(storeId, request);
            checkStock(request);
            for (Map.Entry<String, Integer> need : needs(request).entrySet()) {
                stock.computeIfPresent(need.getKey(), (id, left) -> left - need.getValue());
            }
            PromoCodes.Reservation reservation = backend.promoCodes.reservation(Accounts.text(request, "promoReservationId"));
            if (reservation != null && reservation.active()) {
                reservation.status = "USED";
            }
            String trx = UUID.randomUUID().toString();
            String orderNumber = Accounts.text(store, "code") + "-" + orderSequence.incrementAndGet();
            JsonObject record = bill;
            record.addProperty("transactionId", trx);
            record.addProperty("orderNumber", orderNumber);
            record.addProperty("externalTransactionId", Accounts.text(request, "externalTransactionId"));
            record.addProperty("purchaseDate", API_DATE.format(LocalDateTime.now(zone(store))));
            record.addProperty("purchaseStatus", "PENDING");
            record.addProperty("paymentStatus", "PENDING");
            record.addProperty("paymentMethod", Accounts.text(request, "paymentMethod"));
            record.addProperty("collectionMethod", Accounts.text(request, "collectionMethod") != null
                    ? Accounts.text(request, "collectionMethod") : "PICK_UP");
            // An order without a pick-up option (delivery, plain pick-up) is recorded as NONE.
            record.addProperty("pickupMethodSubtype", Accounts.text(request, "pickupMethodSubtype") != null
                    ? Accounts.text(request, "pickupMethodSubtype") : "NONE");
            record.addProperty("additionalComments", Accounts.text(request, "additionalComments"));
            record.addProperty("msisdn", user.msisdn);
            if (request.has("collectionInfo") && request.get("collectionInfo").isJsonObject()) {
                record.add("collectionInfo", Backend.copy(request.get("collectionInfo")));
            }
            record.add("currency", Backend.copy(store.get("currency")));
            record.add("dynamicEntries", dynamicEntries(store, request.get("dynamicFields")));
            record.add("notificationManagement", new JsonArray());
            record.add("reservedRewardsIds", new JsonArray());
            for (JsonElement reward : array(request, "redeemableRewards")) {
                record.getAsJsonArray("reservedRewardsIds").add(reward.getAsJsonObject().get("rewardsId"));
            }
            Purchase purchase = new Purchase(trx, orderNumber, storeId, user.id, record, LocalDateTime.now(zone(store)));
            byTransaction.put(trx, purchase);
            String[] slot = throttledSlot(storeId, requestedTime(request));
            if (slot != null) {
                backend.catalogue.countOrder(storeId, slot[0], slot[1]);
            }

            JsonObject answer = new JsonObject();
            answer.addProperty("totalAmount", record.get("totalAmount").getAsDouble());
            answer.addProperty("transactionId", trx);
            answer.add("currency", Backend.copy(store.get("currency")));
            answer.addProperty("orderNumber", orderNumber);
            answer.addProperty("paymentMethod", Accounts.text(record, "paymentMethod"));
            answer.addProperty("collectionMethod", Accounts.text(record, "collectionMethod"));
            answer.add("links", new JsonArray());
            if (record.has("deliveryInfo") && record.getAsJsonObject("deliveryInfo").has("deliveryGatewayInfo")) {
                answer.add("deliveryGatewayInfo", Backend.copy(record.getAsJsonObject("deliveryInfo").get("deliveryGatewayInfo")));
            }
            return Reply.ok(answer);
        }
    }

    /** The store's monthly order limit, then the orders already taken for the scheduled time. */
    private void checkLimits(String storeId, JsonObject request) {
        JsonObject settings = settings();
        JsonObject limits = settings.getAsJsonObject("monthlyOrderLimits");
        if (limits != null && limits.has(storeId)) {
            LocalDateTime now = LocalDateTime.now();
            long thisMonth = byTransaction.values().stream().filter(p -> storeId.equals(p.storeId) && p.userId != null
                    && p.placed.getYear() == now.getYear() && p.placed.getMonth() == now.getMonth()).count();
            if (thisMonth >= limits.get(storeId).getAsInt()) {
                throw Reply.fail(400, "E8003", "The store's monthly order limit is reached");
            }
        }
        String time = requestedTime(request);
        if (time != null && settings.has("ordersPerScheduledTime")) {
            long taken = byTransaction.values().stream().filter(p -> storeId.equals(p.storeId)
                    && time.equals(requestedTime(p.record))).count();
            if (taken >= settings.get("ordersPerScheduledTime").getAsInt()) {
                throw Reply.fail(400, "E20005", "No more orders can be taken for " + time);
            }
        }
        String[] slot = throttledSlot(storeId, time);
        if (slot != null && backend.catalogue.slotFull(storeId, slot[0], slot[1])) {
            throw Reply.fail(400, "E20005", "The time slot " + slot[1] + " on " + slot[0] + " is full");
        }
    }

    /**
     * At a store that throttles orders, the date and time slot ("yyyy-MM-dd", "hh:mm AM") of a
     * scheduled time ("yyyy-MM-dd'T'HH:mm:ss" and the device's offset, as the app sends it, in the
     * device's own time as its slots are); else null.
     */
    private String[] throttledSlot(String storeId, String time) {
        boolean throttles = false;
        for (JsonElement plugin : array(backend.business.requireStore(storeId), "pluginSummary")) {
            throttles |= "Applova-Order-Throttling".equals(Accounts.text(plugin.getAsJsonObject(), "id"));
        }
        if (!throttles || time == null || time.length() < 19) {
            return null;
        }
        String slot = java.time.LocalTime.parse(time.substring(11, 19))
                .format(DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH)).toUpperCase(java.util.Locale.ENGLISH);
        return new String[] {time.substring(0, 10), slot};
    }

    /** Test code only: the store's monthly order limit (null: none); returns the undo. */
    public Runnable setMonthlyOrderLimit(String storeId, Integer limit) {
        JsonObject settings = backend.seed.getAsJsonObject("purchases");
        if (!settings.has("monthlyOrderLimits")) {
            settings.add("monthlyOrderLimits", new JsonObject());
        }
        JsonObject limits = settings.getAsJsonObject("monthlyOrderLimits");
        JsonElement old = limits.get(storeId);
        if (limit == null) {
            limits.remove(storeId);
        } else {
            limits.addProperty(storeId, limit);
        }
        return () -> {
            if (old == null) {
                limits.remove(storeId);
            } else {
                limits.add(storeId, old);
            }
        };
    }

    /** Refuses the order with one message per product whose stock can't cover it. */
    private void checkStock(JsonObject request) {
        JsonArray messages = new JsonArray();
        Map<String, String> variants = new HashMap<>();
        for (JsonElement element : allItems(request)) {
            variants.putIfAbsent(Accounts.text(element.getAsJsonObject(), "productId"), Accounts.text(element.getAsJsonObject(), "variantId"));
        }
        for (Map.Entry<String, Integer> need : needs(request).entrySet()) {
            Integer left = stock.get(need.getKey());
            if (left != null && need.getValue() > left) {
                JsonObject message = new JsonObject();
                message.addProperty("type", "PRODUCT_STOCK_INSUFFICIENT");
                message.addProperty("correlationId", need.getKey() + "|" + variants.get(need.getKey()));
                messages.add(message);
            }
        }
        if (messages.size() > 0) {
            Reply reply = Reply.error(400, "E3006", "Not enough stock");
            ((JsonObject) reply.body).add("errorMessages", messages);
            throw new Reply.Failure(reply);
        }
    }

    /** How many of each product the order asks for. */
    private static Map<String, Integer> needs(JsonObject request) {
        Map<String, Integer> needs = new LinkedHashMap<>();
        for (JsonElement element : array(request, "purchases")) {
            JsonObject item = element.getAsJsonObject();
            needs.merge(Accounts.text(item, "productId"), item.get("quantity").getAsInt(), Integer::sum);
        }
        for (JsonElement element : array(request, "bundledPurchases")) {
            int bundles = element.getAsJsonObject().has("quantity") ? element.getAsJsonObject().get("quantity").getAsInt() : 1;
            for (JsonElement inner : array(element.getAsJsonObject(), "purchases")) {
                JsonObject item = inner.getAsJsonObject();
                needs.merge(Accounts.text(item, "productId"), item.get("quantity").getAsInt() * bundles, Integer::sum);
            }
        }
        return needs;
    }

    private static JsonArray allItems(JsonObject request) {
        JsonArray all = new JsonArray();
        all.addAll(array(request, "purchases"));
        for (JsonElement element : array(request, "bundledPurchases")) {
            all.addAll(array(element.getAsJsonObject(), "purchases"));
        }
        return all;
    }

    /** The scheduled collection or delivery time of an order or request, or null (as soon as possible). */
    private static String requestedTime(JsonObject order) {
        JsonElement collection = order.get("collectionInfo");
        if (collection != null && collection.isJsonObject() && Accounts.text(collection.getAsJsonObject(), "requestedCollectionTime") != null) {
            return Accounts.text(collection.getAsJsonObject(), "requestedCollectionTime");
        }
        JsonElement delivery = order.get("deliveryInfo");
        if (delivery != null && delivery.isJsonObject() && !"ASAP".equalsIgnoreCase(Accounts.text(delivery.getAsJsonObject(), "deliveryScheduledType"))) {
            return Accounts.text(delivery.getAsJsonObject(), "requestedDeliveryTime");
        }
        return null;
    }

    /** The dynamic fields sent (id to value) as entries named by the store's field labels. */
    private JsonArray dynamicEntries(JsonObject store, JsonElement fields) {
        JsonArray entries = new JsonArray();
        if (fields == null || !fields.isJsonObject()) {
            return entries;
        }
        Map<String, String> labels = new HashMap<>();
        for (JsonElement field : array(store, "dynamicFields")) {
            JsonObject info = field.getAsJsonObject();
            String id = Accounts.text(info, "id") != null ? Accounts.text(info, "id") : Accounts.text(info, "name");
            if (id != null) {
                labels.put(id, Accounts.text(info, "label") != null ? Accounts.text(info, "label") : id);
            }
        }
        for (Map.Entry<String, JsonElement> field : fields.getAsJsonObject().entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", labels.getOrDefault(field.getKey(), field.getKey()));
            entry.addProperty("value", field.getValue().isJsonNull() ? null : field.getValue().getAsString());
            entries.add(entry);
        }
        return entries;
    }

    private Reply lookup(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        String storeId = call.param("storeId");
        backend.business.requireStore(storeId);
        int start = Integer.parseInt(call.param("start"));
        int limit = Integer.parseInt(call.param("limit"));
        JsonArray list = new JsonArray();
        int index = 0;
        for (Purchase purchase : of(user)) {
            if (!storeId.equals(purchase.storeId)) {
                continue;
            }
            if (index >= start && list.size() < limit) {
                list.add(purchase.record);
            }
            index++;
        }
        JsonObject answer = new JsonObject();
        answer.add("purchases", list);
        return Reply.ok(answer);
    }

    /** The caller's purchase named in the path; else a 404. */
    private Purchase own(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        Purchase purchase = purchase(call.param("trx"));
        if (purchase == null || !user.id.equals(purchase.userId)) {
            throw Reply.fail(404, "E2601", "No purchase " + call.param("trx"));
        }
        return purchase;
    }

    /** An unpaid purchase is taken back (its stock returned); a paid one stays. */
    private Reply remove(Call call) {
        Purchase purchase = own(call);
        synchronized (purchase) {
            if (purchase.paid) {
                throw Reply.fail(400, "E2602", "A paid purchase can't be removed");
            }
            byTransaction.remove(purchase.transactionId);
            for (Map.Entry<String, Integer> need : needs(requestOf(purchase.record)).entrySet()) {
                stock.computeIfPresent(need.getKey(), (id, left) -> left + need.getValue());
            }
            purchase.record.addProperty("purchaseStatus", "REJECTED");
        }
        return Reply.ok(purchase.record);
    }

    /** The items of a purchase record in the shape of a request (for stock). */
    private static JsonObject requestOf(JsonObject record) {
        JsonObject request = new JsonObject();
        JsonArray purchases = new JsonArray();
        for (JsonElement element : array(record, "purchaseEntries")) {
            JsonObject item = new JsonObject();
            item.addProperty("productId", Accounts.text(element.getAsJsonObject(), "productId"));
            item.addProperty("quantity", element.getAsJsonObject().get("count").getAsInt());
            purchases.add(item);
        }
        request.add("purchases", purchases);
        JsonArray bundles = new JsonArray();
        for (JsonElement element : array(record, "bundledPurchaseEntries")) {
            JsonObject bundle = new JsonObject();
            bundle.addProperty("quantity", element.getAsJsonObject().get("count").getAsInt());
            bundle.add("purchases", requestOf(element.getAsJsonObject()).get("purchases"));
            bundles.add(bundle);
        }
        request.add("bundledPurchases", bundles);
        return request;
    }

    private Reply arrived(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Purchase purchase = own(call);
        JsonObject body = call.object();
        synchronized (purchase) {
            JsonArray actions = purchase.record.getAsJsonArray("notificationManagement");
            JsonObject action = new JsonObject();
            action.addProperty("action", "CUSTOMER_ARRIVED");
            if (!actions.contains(action)) {
                actions.add(action);
            }
            JsonArray entries = dynamicEntries(backend.business.requireStore(purchase.storeId), body.get("dynamicFields"));
            purchase.record.getAsJsonArray("dynamicEntries").addAll(entries);
            if (Accounts.text(body, "msisdn") != null) {
                purchase.record.addProperty("msisdn", Accounts.text(body, "msisdn"));
            }
        }
        return Reply.ok(purchase.record);
    }

    // ---- delivery ----

    /** The store's delivery area with this id, or null. */
    private static JsonObject deliveryArea(JsonObject store, String areaId) {
        if (areaId == null || !store.has("deliverySettings")) {
            return null;
        }
        for (JsonElement area : array(store.getAsJsonObject("deliverySettings"), "deliverySupportedAreas")) {
            if (areaId.equals(Accounts.text(area.getAsJsonObject(), "deliveryAreaId"))) {
                return area.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The store's delivery area that covers the address: by postal code or city (CITY_SPECIFIC,
     * ZIPCODE_SPECIFIC), by state (STATE_SPECIFIC), or any address in the country (COUNTRY_WIDE);
     * null when none does or the store doesn't deliver.
     */
    JsonObject areaFor(JsonObject store, JsonObject address) {
        if (address == null || !store.has("deliverySettings") || !store.get("deliverySupported").getAsBoolean()) {
            return null;
        }
        JsonObject settings = store.getAsJsonObject("deliverySettings");
        String range = Accounts.text(settings, "deliverySupportRange");
        for (JsonElement element : array(settings, "deliverySupportedAreas")) {
            JsonObject area = element.getAsJsonObject();
            String locality = Accounts.text(area, "locality");
            boolean covers;
            if ("STATE_SPECIFIC".equals(range)) {
                covers = same(Accounts.text(area, "state"), Accounts.text(address, "state"));
            } else if ("COUNTRY_WIDE".equals(range) || "WORLD_WIDE".equals(range)) {
                covers = true;
            } else {
                covers = same(locality, Accounts.text(address, "zip")) || same(locality, Accounts.text(address, "city"));
            }
            if (covers) {
                return area;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private Reply checkLocation(Call call) {
        JsonObject store = backend.business.requireStore(call.param("storeId"));
        JsonObject area = areaFor(store, call.object());
        if (area == null) {
            throw Reply.fail(400, "E15003", "The address is outside the store's delivery areas");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("deliveryAreaId", Accounts.text(area, "deliveryAreaId"));
        return Reply.ok(answer);
    }

    /** Quotes of the seed's delivery providers (those serving the address's state) for an address in the store's area. */
    private Reply quotations(Call call) {
        JsonObject store = backend.business.requireStore(call.param("storeId"));
        JsonObject request = call.object();
        JsonObject address = request.has("address") && request.get("address").isJsonObject() ? request.getAsJsonObject("address") : null;
        JsonObject area = areaFor(store, address);
        if (area == null) {
            throw Reply.fail(400, "E20000", "The address is outside the store's delivery areas");
        }
        JsonArray quotes = new JsonArray();
        for (JsonElement element : array(settings(), "deliveryQuotes")) {
            JsonObject provider = element.getAsJsonObject();
            // A provider that names its states quotes only for addresses in them.
            if (provider.has("states") && !array(provider, "states").contains(new com.google.gson.JsonPrimitive(String.valueOf(Accounts.text(address, "state"))))) {
                continue;
            }
            JsonObject quote = new JsonObject();
            String id = "dq-" + UUID.randomUUID().toString().substring(0, 8);
            quote.addProperty("deliveryQuotationId", id);
            quote.addProperty("displayName", Accounts.text(provider, "displayName"));
            quote.addProperty("amount", money(BigDecimal.valueOf(number(area, "deliveryCharge", 0) + number(provider, "surcharge", 0))));
            JsonObject kept = quote.deepCopy();
            kept.addProperty("minutes", number(provider, "minutes", 45));
            quotations.put(id, kept);
            quotes.add(quote);
        }
        if (quotes.size() == 0) {
            throw Reply.fail(400, "E20000", "No delivery provider serves the address");
        }
        JsonObject answer = new JsonObject();
        answer.add("deliveryChargesQuotations", quotes);
        return Reply.ok(answer);
    }

    /** The delivery provider's tracking page of an accepted quote. */
    private Reply trackingPage(Call call) {
        JsonObject quote = quotations.get(call.param("quotationId"));
        if (quote == null) {
            throw Reply.fail(404, "E20001", "No delivery " + call.param("quotationId"));
        }
        return Reply.html("<html><body><h1>" + Accounts.text(quote, "displayName") + "</h1><p>On its way, about "
                + quote.get("minutes").getAsLong() + " minutes.</p></body></html>");
    }

    // ---- points ----

    /** Points for a paid purchase, credited to its user once; an unpaid one earns none yet. */
    private Reply awardPoints(Call call) {
        Purchase purchase = own(call);
        JsonObject answer = new JsonObject();
        synchronized (purchase) {
            if (purchase.paid && !purchase.rewardsLinked) {
                purchase.rewardsLinked = true;
                backend.rewards.purchasePaid(backend.accounts.byId(purchase.userId), purchase.transactionId, purchase.total());
            }
            Integer awarded = backend.rewards.pointsFor(purchase.transactionId);
            answer.addProperty("success", purchase.paid);
            answer.addProperty("awardedPoints", purchase.paid && awarded != null ? awarded : 0);
        }
        return Reply.ok(answer);
    }

    /** The points a purchase will earn once paid. */
    private Reply potentialPoints(Call call) {
        Purchase purchase = own(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("awardedPoints", backend.rewards.potentialPoints(purchase.total()));
        return Reply.ok(answer);
    }

    /**
     * Adds a past order (its order number or transaction id) to the user's rewards: an order taken
     * at the store, within the last 30 days, that no one has claimed yet.
     */
    private Reply syncCustomer(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        String id = Accounts.text(call.object(), "customerId");
        Purchase found = null;
        for (Purchase purchase : byTransaction.values()) {
            if (id != null && (id.trim().equalsIgnoreCase(purchase.orderNumber) || id.trim().equals(purchase.transactionId))) {
                found = purchase;
            }
        }
        if (found == null) {
            throw Reply.fail(404, "E9002", "No order " + id);
        }
        synchronized (found) {
            if (found.userId != null && !found.userId.equals(user.id)) {
                throw Reply.fail(400, "E9000", "The order belongs to another customer");
            }
            if (found.rewardsLinked || found.userId != null) {
                throw Reply.fail(400, "E9003", "The order's rewards are already added");
            }
            if (found.placed.isBefore(LocalDateTime.now().minusDays(30))) {
                throw Reply.fail(400, "E9001", "The order is too old for rewards");
            }
            found.userId = user.id;
            found.rewardsLinked = true;
            backend.rewards.purchasePaid(user, found.transactionId, found.total());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.addProperty("numOfStamps", String.valueOf(backend.rewards.pointsFor(found.transactionId)));
        return Reply.ok(answer);
    }

    // ---- recommendations at checkout ----

    /** Products of the categories that the cart has nothing from (ProductRecommendationSummaryAtCheckout). */
    private Reply recommendations(Call call) {
        backend.business.requireStore(call.param("storeId"));
        List<String> inCart = new ArrayList<>();
        for (JsonElement element : array(call.object(), "baseProductList")) {
            inCart.add(Accounts.text(element.getAsJsonObject(), "productId"));
        }
        JsonArray products = new JsonArray();
        for (JsonElement category : backend.seed.getAsJsonObject("catalogue").getAsJsonArray("categories")) {
            List<JsonObject> inCategory = new ArrayList<>();
            boolean touched = false;
            for (JsonElement details : category.getAsJsonObject().getAsJsonArray("productsFullDetails")) {
                JsonObject product = details.getAsJsonObject().getAsJsonObject("product");
                touched |= inCart.contains(Accounts.text(product, "productId"));
                inCategory.add(product);
            }
            if (!touched && !inCart.isEmpty()) {
                inCategory.forEach(product -> products.add(Backend.copy(product)));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("productList", products);
        return Reply.ok(answer);
    }

    // ---- helpers ----

    private static ZoneId zone(JsonObject store) {
        String zone = Accounts.text(store, "timezoneId");
        return zone == null ? ZoneId.of("UTC") : ZoneId.of(zone);
    }

    static JsonArray array(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static double number(JsonObject object, String name, double otherwise) {
        JsonElement value = object == null ? null : object.get(name);
        if (value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())) {
            return otherwise;
        }
        return value.getAsDouble();
    }

    static BigDecimal round(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal money(BigDecimal amount) {
        return round(amount);
    }
}
