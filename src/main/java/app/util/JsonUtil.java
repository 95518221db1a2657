/*
 * Turns any object into a JSON string with one shared Jackson ObjectMapper, returning null when
 * serialisation fails.
 */
package app.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

    private static ObjectMapper mapper = new ObjectMapper();

    public static <T> String toJson(T object){
        try{
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

}
