/*
 * Gson TypeAdapter that reads a JSON array of strings into a RealmList, wrapping each value in a
 * RealmString; writing produces no output.
 */
package io.jalrivik.basic.rest;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.realm.RealmList;

import java.io.IOException;

public class RealmStringSerializer extends TypeAdapter<RealmList<RealmString>>
{

    @Override
    public RealmList<RealmString> read(JsonReader reader) throws IOException
    {
        RealmList<RealmString> strings = new RealmList<>();
        reader.beginArray();
        while (reader.hasNext())
        {
            // nextString also accepts a JSON number as text, but throws IllegalStateException on
            // null, objects or nested arrays.
            String curString = reader.nextString();
            strings.add(new RealmString(curString));
        }
        // endArray has to follow the loop so the reader is left positioned after the array.
        reader.endArray();

        return strings;
    }

    @Override
    public void write(JsonWriter out, RealmList<RealmString> value)
    {
        //Do nothing
    }
}
