package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.Generic;
import com.seltetix.msre.metadata.bean.GenericEntity;

/**
 * Entities that the by-key jobs must refuse: one with no key, one with a composite key; and one
 * with no fields, which the by-fields delete must refuse.
 */
public class Unkeyed {

    @Table("msre_no_key")
    public static class NoKey extends GenericEntity {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    @Table("msre_two_keys")
    public static class TwoKeys extends GenericEntity {
        @PK
        private Long first;
        @PK
        private Long second;

        public Long getFirst() {
            return first;
        }

        public Long getSecond() {
            return second;
        }
    }

    @Table("msre_auto_user")
    public static class NoFields extends Generic {
    }
}
