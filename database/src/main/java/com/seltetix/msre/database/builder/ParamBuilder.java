/*
 * Flattens a list of Param conditions, nested sub groups included, into one name-to-value map
 * whose keys match the :key placeholders QueryBuilder.build writes. An absent Optional gives an
 * empty map. Sub groups merge in recursively, and a later entry with the same key replaces an
 * earlier one. LK values are stored by their toString form.
 */
package com.seltetix.msre.database.builder;

import com.seltetix.msre.common.model.Param;
import com.seltetix.msre.common.model.Sign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ParamBuilder {

    public static Map<String, Object> build(Optional<List<Param>> params) {
        if (!params.isPresent()) {
            return new HashMap<>();
        }
        Map<String, Object> paramMap = new HashMap<>(16, 0.75f);
        for (Param param : params.get()) {
            if (param.isSub()) {
                paramMap.putAll(build(Optional.of(param.getSubParams())));
                continue;
            }
            Map<String, Object> map = param.getParam();
            for (String key : map.keySet()) {
                if (param.getSign().equals(Sign.LK)) {
                    paramMap.put(key, map.get(key).toString());
                } else {
                    paramMap.put(key, map.get(key));
                }
            }
        }
        return paramMap;
    }
}
