/*
 * Entity for `msre_uuid_item` whose String key uses the UUID strategy: save fills `id`, and the
 * test expects 32 characters, matching the `VARCHAR(32)` column.
 */
package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.GenericEntity;
import com.seltetix.msre.metadata.meta.PKStrategy;

@Table("msre_uuid_item")
public class UuidItem extends GenericEntity {

    @PK(PKStrategy.UUID)
    private String id;

    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
