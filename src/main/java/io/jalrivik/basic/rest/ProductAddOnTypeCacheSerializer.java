/*
 * Gson adapter mapping a RealmList of ProductAddOnTypeCache to and from a JSON array. Reading
 * creates an empty RealmList and fills it with one context-deserialized ProductAddOnTypeCache per
 * array element, in array order. Writing reverses this, serializing each element through the
 * context. A two-element array yields a two-element list in the same order.
 */
package io.jalrivik.basic.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.realm.RealmList;

import java.lang.reflect.Type;

public class ProductAddOnTypeCacheSerializer implements JsonSerializer<RealmList<ProductAddOnTypeCache>>, JsonDeserializer<RealmList<ProductAddOnTypeCache>>
{
    @Override
    public RealmList<ProductAddOnTypeCache> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        RealmList<ProductAddOnTypeCache> productAddOnTypeCaches = new RealmList<ProductAddOnTypeCache>();
        // A non-array element makes this throw IllegalStateException, so nothing is returned.
        JsonArray addOnTypesJson = json.getAsJsonArray();

        for(JsonElement curProductAddOnType : addOnTypesJson)
        {
            productAddOnTypeCaches.add(context.deserialize(curProductAddOnType, ProductAddOnTypeCache.class));
        }

        return productAddOnTypeCaches;
    }

    @Override
    public JsonElement serialize(RealmList<ProductAddOnTypeCache> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray addOnTypesJson = new JsonArray();

        // List order carries over unchanged into the output array.
        for(ProductAddOnTypeCache productAddOnTypeCache : src)
        {
            addOnTypesJson.add(context.serialize(productAddOnTypeCache));
        }
        return addOnTypesJson;
    }
}
