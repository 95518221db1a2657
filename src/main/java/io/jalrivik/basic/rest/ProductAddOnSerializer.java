/*
 * Gson adapter for RealmLists of ProductAddOnCache, so the field can cross JSON as a plain array.
 * deserialize builds each entry by handing it to the context as ProductAddOnCache. serialize does
 * the reverse through context.serialize. Both keep element order, and an empty input gives an
 * empty output.
 */
package io.jalrivik.basic.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.realm.RealmList;

import java.lang.reflect.Type;

public class ProductAddOnSerializer implements JsonSerializer<RealmList<ProductAddOnCache>>, JsonDeserializer<RealmList<ProductAddOnCache>>
{
    @Override
    public RealmList<ProductAddOnCache> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        RealmList<ProductAddOnCache> productAddOnCaches = new RealmList<ProductAddOnCache>();
        // If the JSON is not an array, this call throws IllegalStateException before any element
        // is read.
        JsonArray productAddOnCacheJson = json.getAsJsonArray();
        for(JsonElement curProductAddOn : productAddOnCacheJson)
        {
            productAddOnCaches.add(context.deserialize(curProductAddOn, ProductAddOnCache.class));
        }
        return productAddOnCaches;
    }

    @Override
    public JsonElement serialize(RealmList<ProductAddOnCache> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray productAddOnCacheJson = new JsonArray();
        // Each add-on becomes one JSON array entry, in list order.
        for(ProductAddOnCache curAddOn : src)
        {
            productAddOnCacheJson.add(context.serialize(curAddOn));
        }
        return productAddOnCacheJson;
    }
}
