/*
 * Holds two nested types. `Keyed` carries only the PK and extends `Generic`, while `Member` adds
 * the table mapping and the data fields, so the key can only be found by looking at the
 * superclass. `Member` maps to the same table as `AutoUser`.
 */
package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.IgnoreUpdate;
import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.Generic;

/**
 * An entity whose AUTO key is declared in its parent class, and whose name is never updated.
 */
public class InheritedKey {

    /**
     * Has no `Table` annotation, so it serves only as the parent that carries the key.
     */
    public static class Keyed extends Generic {

        @PK
        private Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }

    @Table("msre_auto_user")
    public static class Member extends Keyed {

        /**
         * Marked to be left out of updates, so the stored `user_name` is meant to be kept when a
         * `Member` is updated.
         */
        @IgnoreUpdate
        private String userName;

        private Integer age;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }
}
