/*
 * Entity for `msre_self_item` whose String key uses the SELF strategy: the caller sets `code`
 * before save, and the save test checks that it is kept and used to load the row.
 */
package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.GenericEntity;
import com.seltetix.msre.metadata.meta.PKStrategy;

@Table("msre_self_item")
public class SelfItem extends GenericEntity {

    @PK(PKStrategy.SELF)
    private String code;

    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
