package com.seltetix.msre.common.utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class Lists {

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    /**
     * True for a null or empty list and for one holding only nulls.
     */
    public static boolean allNull(List<?> list) {
        return isEmpty(list) || list.stream().allMatch(Objects::isNull);
    }
}
