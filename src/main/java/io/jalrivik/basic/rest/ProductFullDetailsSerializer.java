/*
 * Gson adapter for RealmLists of ProductFullDetailsCache. On read it turns each element of a JSON
 * array into a ProductFullDetailsCache through the deserialization context. On write it serializes
 * each list entry through the context into a fresh JsonArray. Element order is preserved both
 * ways, and an empty array or list maps to an empty one.
 */
package io.jalrivik.basic.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.realm.RealmList;

import java.lang.reflect.Type;

public class ProductFullDetailsSerializer implements JsonSerializer<RealmList<ProductFullDetailsCache>>, JsonDeserializer<RealmList<ProductFullDetailsCache>>
{
    @Override
    public RealmList<ProductFullDetailsCache> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        RealmList<ProductFullDetailsCache> productFullDetailsCaches = new RealmList<ProductFullDetailsCache>();
        // getAsJsonArray throws IllegalStateException when the input is not a JSON array.
        JsonArray productFullDetailsCachesJson = json.getAsJsonArray();
        for(JsonElement curProductFullDetailsCache : productFullDetailsCachesJson)
        {
            // Nested fields of each product are handled by whatever adapters the context has
            // registered.
            productFullDetailsCaches.add(context.deserialize(curProductFullDetailsCache, ProductFullDetailsCache.class));
        }
        return productFullDetailsCaches;
    }

    @Override
    public JsonElement serialize(RealmList<ProductFullDetailsCache> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray productCacheJson = new JsonArray();
        // One array entry is written per list element, in the same order.
        for(ProductFullDetailsCache curProductDetailsCache : src)
        {
            productCacheJson.add(context.serialize(curProductDetailsCache));
        }
        return productCacheJson;
    }
}
