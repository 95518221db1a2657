/*
 * Gson adapter that lets a RealmList of ProductAddOnSubTypeCache be read from and written to a
 * JSON array. Each array entry is deserialized by the context as a ProductAddOnSubTypeCache and
 * appended in order. Writing serializes each list element through the context into a new array.
 * Order is preserved and an empty array round-trips to an empty list.
 */
package io.jalrivik.basic.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * The same class serves both directions once registered with Gson for this list type.
 */
public class ProductAddOnSubTypeCacheSerializer implements JsonSerializer<RealmList<ProductAddOnSubTypeCache>>, JsonDeserializer<RealmList<ProductAddOnSubTypeCache>>
{
    @Override
    public RealmList<ProductAddOnSubTypeCache> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        RealmList<ProductAddOnSubTypeCache> productAddOnSubTypeCaches = new RealmList<ProductAddOnSubTypeCache>();
        // Input that is not a JSON array makes getAsJsonArray throw IllegalStateException.
        JsonArray productAddOnSubTypeCachesJson = json.getAsJsonArray();

        for(JsonElement curAddOnSubType : productAddOnSubTypeCachesJson)
        {
            // The explicit element class tells the context what to build, because the list's
            // generic element type is lost at runtime.
            productAddOnSubTypeCaches.add(context.deserialize(curAddOnSubType, ProductAddOnSubTypeCache.class));
        }

        return productAddOnSubTypeCaches;
    }

    @Override
    public JsonElement serialize(RealmList<ProductAddOnSubTypeCache> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray productAddOnSubTypeCachesJson = new JsonArray();

        for(ProductAddOnSubTypeCache curAddOnSubTypeCache : src)
        {
            productAddOnSubTypeCachesJson.add(context.serialize(curAddOnSubTypeCache));
        }

        return productAddOnSubTypeCachesJson;
    }
}
