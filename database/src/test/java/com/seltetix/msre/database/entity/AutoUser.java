/*
 * Entity for the `msre_auto_user` table with a Long PK and two plain fields. The DAO tests map
 * `userName` to the `user_name` column and read the creation time, modify time and deleted flag
 * through the `GenericEntity` getters.
 */
package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.GenericEntity;

@Table("msre_auto_user")
public class AutoUser extends GenericEntity {

    /**
     * No strategy is given on this PK; the tests find it filled from the table's `AUTO_INCREMENT`
     * after save.
     */
    @PK
    private Long id;

    private String userName;

    private Integer age;

    public AutoUser() {
    }

    public AutoUser(String userName, Integer age) {
        this.userName = userName;
        this.age = age;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
