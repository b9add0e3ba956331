/*
 * Checks whether text parses as a JSON object with fastjson, and returns the parsed object inside
 * a GenericResult.
 */
package com.seltetix.msre.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.model.GenericResult;

public class JSONTools {

    /**
     * Succeeds with the parsed object when the text is a JSON object.
     */
    public static GenericResult<JSONObject> isJSON(String text) {
        try {
            Object json = JSON.parse(text);
            // Valid JSON that is not an object, such as [1] or 5, falls through to the "not a JSON
            // object" failure. A parse error fails with the exception's message instead.
            if (json instanceof JSONObject) {
                return new GenericResult<>(true, "success", (JSONObject) json);
            }
        } catch (Exception e) {
            return new GenericResult<>(false, e.getMessage());
        }
        return new GenericResult<>(false, "not a JSON object");
    }
}
