/*
 * Gson adapter that converts between a JSON array and a RealmList of ApiLinkCache. Deserializing
 * walks the array and lets the context build each element. Serializing walks the list and lets the
 * context produce each element's JSON. Element order is kept both ways, and an empty array maps to
 * an empty list.
 */
package io.jalrivik.basic.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.jalrivik.basic.rest.domain.cache.ApiLinkCache;
import io.realm.RealmList;

import java.lang.reflect.Type;

public class AppLinksCacheSerializer implements JsonSerializer<RealmList<ApiLinkCache>>, JsonDeserializer<RealmList<ApiLinkCache>>
{
    @Override
    public RealmList<ApiLinkCache> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        RealmList<ApiLinkCache> apiLinkCaches = new RealmList<ApiLinkCache>();
        // getAsJsonArray throws IllegalStateException if the element is not an array, for example
        // a JSON object or null.
        JsonArray apiLinkCachesJson = json.getAsJsonArray();

        for(JsonElement curApiLinkCache : apiLinkCachesJson)
        {
            apiLinkCaches.add(context.deserialize(curApiLinkCache, ApiLinkCache.class));
        }
        return apiLinkCaches;
    }

    @Override
    public JsonElement serialize(RealmList<ApiLinkCache> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray productCacheJson = new JsonArray();
        // Elements are appended in list order, so the JSON array mirrors the RealmList index for
        // index.
        for(ApiLinkCache curApiLinkCache : src)
        {
            productCacheJson.add(context.serialize(curApiLinkCache));
        }
        return productCacheJson;
    }
}
