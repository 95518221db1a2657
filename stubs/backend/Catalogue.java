/*
 * Stand-in for the app's REST backend: what the menu screens ask for beyond the catalogue itself:
 * a product's full details, the announcements of the business, product recommendations, each
 * user's favourite products, the order-throttling counter (orders per time slot) and the product
 * and announcement pictures. All of it is read from the seed (catalogue, announcements,
 * recommendations, throttling) and kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Catalogue {

    private final Backend backend;
    /** Each user's favourites (by user id), each by product id, in the order added. */
    private final Map<String, Map<String, JsonObject>> favourites = new ConcurrentHashMap<>();
    /** Orders taken per store, date (yyyy-MM-dd) and time slot ("hh:mm AM"). */
    private final Map<String, Integer> slotCounts = new ConcurrentHashMap<>();

    Catalogue(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/{storeId}/products/{productId}", this::productDetails);
        backend.route("GET", "/business/order-ahead/{businessId}/announcements", this::announcements);
        backend.route("POST", "/business/{storeId}/recommendations/product-details", call -> recommend(call, "product-details"));
        backend.route("POST", "/business/{storeId}/recommendations/cart", call -> recommend(call, "cart"));
        backend.route("GET", "/business/{storeId}/favourites", this::favourites);
        backend.route("POST", "/business/{storeId}/favourites", this::addFavourite);
        backend.route("DELETE", "/business/{storeId}/favourites/{productId}", this::removeFavourite);
        backend.route("POST", "/business/{businessId}/throttlingCounter", this::throttling);
        backend.route("GET", "/images/{name}", this::image);
    }

    /** The product (the "product" of a catalogue entry) with this id, or null. */
    public JsonObject product(String productId) {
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

    /** Test code only: a field (JSON text) on every variant of the product; returns the undo. */
    public Runnable setVariantsField(String productId, String name, String json) {
        List<Runnable> undo = new ArrayList<>();
        for (JsonElement type : product(productId).getAsJsonObject("variants").getAsJsonArray("types")) {
            JsonElement old = type.getAsJsonObject().get(name);
            type.getAsJsonObject().add(name, com.google.gson.JsonParser.parseString(json));
            undo.add(() -> {
                if (old == null) {
                    type.getAsJsonObject().remove(name);
                } else {
                    type.getAsJsonObject().add(name, old);
                }
            });
        }
        return () -> undo.forEach(Runnable::run);
    }

    /** The user's favourites, oldest first (ConsumerFavouriteProduct). */
    public List<JsonObject> favouritesOf(Accounts.User user) {
        return new ArrayList<>(favourites.getOrDefault(user.id, new LinkedHashMap<>()).values());
    }

    /** Counts one order taken for the store's time slot on the date (yyyy-MM-dd), as checkout does. */
    public void countOrder(String storeId, String date, String slot) {
        slotCounts.merge(storeId + "|" + date + "|" + slot.toUpperCase(), 1, Integer::sum);
    }

    /**
     * What the merchant sets in the back office: a store-front setting of the business or a store
     * (null removes it).
     */
    public void setStoreFrontConfig(String storeId, String name, String value) {
        setConfig(backend.business.requireStore(storeId).getAsJsonObject("storeFrontConfigurations").getAsJsonArray("configs"), name, value);
    }

    /** What the merchant sets in the back office: an app setting of the business or a store (null removes it). */
    public void setOrderHeadConfig(String storeId, String name, String value) {
        setConfig(backend.business.requireStore(storeId).getAsJsonArray("orderHeadConfigs"), name, value);
    }

    private static void setConfig(JsonArray configs, String name, String value) {
        for (int i = configs.size() - 1; i >= 0; i--) {
            if (name.equals(Accounts.text(configs.get(i).getAsJsonObject(), "name"))) {
                configs.remove(i);
            }
        }
        if (value != null) {
            JsonObject config = new JsonObject();
            config.addProperty("name", name);
            config.addProperty("value", value);
            configs.add(config);
        }
    }

    /** What the merchant sets in the back office: whether the store takes orders in the app (its order-ahead plugin). */
    public void setOrderAhead(String storeId, boolean enabled) {
        JsonArray plugins = backend.business.requireStore(storeId).getAsJsonArray("pluginSummary");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            if ("Applova-OrderAhead-Apps".equals(Accounts.text(plugins.get(i).getAsJsonObject(), "id"))) {
                plugins.remove(i);
            }
        }
        if (enabled) {
            JsonObject plugin = new JsonObject();
            plugin.addProperty("id", "Applova-OrderAhead-Apps");
            plugin.add("additionalInfos", new JsonArray());
            plugins.add(plugin);
        }
    }

    /** What the merchant sets in the back office: whether the store takes orders now. */
    public void setPurchaseAllowed(String storeId, boolean allowed) {
        backend.business.requireStore(storeId).addProperty("purchaseAllowed", allowed);
    }

    /** Pictures named in the seed point at this stand-in ("{backend}/images/..."). */
    JsonElement withImageUrls(JsonElement json) {
        return com.google.gson.JsonParser.parseString(Backend.GSON.toJson(json).replace("{backend}", backend.url()));
    }

    private JsonObject requireProduct(String productId) {
        JsonObject product = product(productId);
        if (product == null) {
            throw Reply.fail(404, "E3001", "No product with id " + productId);
        }
        return product;
    }

    private Reply productDetails(Call call) {
        backend.business.requireStore(call.param("storeId"));
        JsonObject product = Backend.copy(requireProduct(call.param("productId"))).getAsJsonObject();
        JsonElement full = product.get("fullDescription");
        if (full != null) {
            product.add("description", full);
            product.remove("fullDescription");
        }
        return Reply.ok(withImageUrls(product));
    }

    /**
     * The business's active announcements for the order-ahead app that name this store (or all of
     * them for the business itself), laid out as the seed says for that store.
     */
    private Reply announcements(Call call) {
        String id = call.param("businessId");
        backend.business.requireStore(id);
        JsonObject seed = backend.seed.getAsJsonObject("announcements");
        JsonArray list = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("items")) {
            JsonArray stores = element.getAsJsonObject().getAsJsonArray("businessIds");
            if (id.equals(backend.business.businessId()) || stores.contains(new com.google.gson.JsonPrimitive(id))) {
                list.add(Backend.copy(element));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("announcements", withImageUrls(list));
        JsonElement layout = seed.getAsJsonObject("layouts").get(id);
        answer.addProperty("layout", layout == null ? "BANNER_CARD" : layout.getAsString());
        return Reply.ok(answer);
    }

    /**
     * What goes with the base products: the seed names, per product, the products to up-sell and
     * to cross-sell. The product page asks with one product; the cart step after adding asks with
     * the variant added. Products already asked about are left out.
     */
    private Reply recommend(Call call, String placement) {
        backend.business.requireStore(call.param("storeId"));
        JsonObject rules = backend.seed.getAsJsonObject("recommendations");
        List<String> base = new ArrayList<>();
        for (JsonElement element : array(call.object(), "baseProductList")) {
            base.add(Accounts.text(element.getAsJsonObject(), "productId"));
        }
        JsonArray responses = new JsonArray();
        for (String subType : new String[] {"UP_SELL", "CROSS_SELL"}) {
            JsonArray products = new JsonArray();
            List<String> added = new ArrayList<>(base);
            for (String productId : base) {
                JsonObject rule = rules.getAsJsonObject(productId);
                for (JsonElement id : rule == null ? new JsonArray() : array(rule, subType)) {
                    JsonObject product = product(id.getAsString());
                    if (product != null && !added.contains(id.getAsString())) {
                        added.add(id.getAsString());
                        products.add(Backend.copy(product));
                    }
                }
            }
            if (products.size() > 0) {
                JsonObject response = new JsonObject();
                response.addProperty("recommendationSubTypes", subType);
                response.add("recommendedProducts", withImageUrls(products));
                responses.add(response);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("recommendationResponses", responses);
        return Reply.ok(answer);
    }

    private Reply favourites(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonArray list = new JsonArray();
        favouritesOf(user).forEach(list::add);
        return Reply.ok(list);
    }

    /** Saves the product (with its variant and add-ons) as the user's favourite; one per product. */
    private Reply addFavourite(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject body = call.object();
        JsonObject info = body.getAsJsonObject("productInfo");
        String productId = info == null ? null : Accounts.text(info, "id");
        requireProduct(productId);
        JsonObject favourite = new JsonObject();
        favourite.addProperty("id", UUID.randomUUID().toString());
        favourite.add("label", body.get("label"));
        favourite.add("productInfo", Backend.copy(info));
        favourite.add("variant", Backend.copy(body.get("variant")));
        favourite.add("addons", Backend.copy(body.get("addons")));
        favourites.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).put(productId, favourite);
        return Reply.ok(favourite);
    }

    private Reply removeFavourite(Call call) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject removed = favourites.getOrDefault(user.id, new LinkedHashMap<>()).remove(call.param("productId"));
        if (removed == null) {
            throw Reply.fail(404, "E3002", "No favourite for product " + call.param("productId"));
        }
        return Reply.ok(removed);
    }

    /**
     * Of the time slots asked about for a date, those that still take orders: a slot is full once
     * it holds the seed's maxOrdersPerSlot orders.
     */
    private Reply throttling(Call call) {
        String storeId = call.param("businessId");
        backend.business.requireStore(storeId);
        JsonObject body = call.object();
        String date = Accounts.text(body, "date");
        if (date == null || date.length() < 10) {
            throw Reply.fail(400, "E4000", "A date is required");
        }
        int max = backend.seed.getAsJsonObject("throttling").get("maxOrdersPerSlot").getAsInt();
        JsonArray open = new JsonArray();
        for (JsonElement slot : array(body, "availableTime")) {
            String key = storeId + "|" + date.substring(0, 10) + "|" + slot.getAsString().toUpperCase();
            if (slotCounts.getOrDefault(key, 0) < max) {
                open.add(slot.getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("availableTime", open);
        return Reply.ok(answer);
    }

    /** A small plain picture (a grey square) for any name the seed uses. */
    private Reply image(Call call) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0xB0B0B0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes(out.toByteArray(), "image/png");
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** Whether the time slot holds the seed's maxOrdersPerSlot orders. */
    boolean slotFull(String storeId, String date, String slot) {
        int max = backend.seed.getAsJsonObject("throttling").get("maxOrdersPerSlot").getAsInt();
        return slotCounts.getOrDefault(storeId + "|" + date + "|" + slot.toUpperCase(), 0) >= max;
    }
}
