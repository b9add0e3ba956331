/*
 * Entity for `msre_annotated` that puts a PK, a renamed column and each ignore form on separate
 * fields, including `Ignore` with its default category and with the UPDATE and ALL categories. It
 * has no accessors, so it carries no values at run time.
 */
package com.seltetix.msre.database.entity;

import com.seltetix.msre.metadata.annotations.Column;
import com.seltetix.msre.metadata.annotations.Ignore;
import com.seltetix.msre.metadata.annotations.IgnoreAll;
import com.seltetix.msre.metadata.annotations.IgnoreInsert;
import com.seltetix.msre.metadata.annotations.IgnoreUpdate;
import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.GenericEntity;
import com.seltetix.msre.metadata.emuns.IgnoreCategory;

/**
 * One field for each ignore annotation; only the SQL built from it is read.
 */
@Table("msre_annotated")
public class Annotated extends GenericEntity {
    @PK
    private Long id;
    /**
     * The column is named `renamed_col` in place of the field name.
     */
    @Column("renamed_col")
    private String named;
    @IgnoreInsert
    private String noInsert;
    @IgnoreUpdate
    private String noUpdate;
    @IgnoreAll
    private String noAll;
    /**
     * `Ignore` with no category, kept beside the UPDATE and ALL forms so that the default's effect
     * can be told apart from both.
     */
    @Ignore
    private String ignoreDefault;
    @Ignore(category = IgnoreCategory.UPDATE)
    private String ignoreUpdate;
    @Ignore(category = IgnoreCategory.ALL)
    private String ignoreAll;
}
