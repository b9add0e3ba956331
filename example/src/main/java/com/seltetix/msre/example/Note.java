/*
 * Entity for the `example_note` table used by the example application: a Long PK that save fills,
 * one content field, and the audit fields inherited from `GenericEntity`.
 */
package com.seltetix.msre.example;

import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.GenericEntity;

@Table("example_note")
public class Note extends GenericEntity {

    @PK
    private Long id;

    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
