/*
 * Base class for DAO entities that adds a creation time, a modification time and a logical delete
 * flag to Generic. Only the flag carries a @Column mapping, to is_deleted; the two dates have no
 * annotation.
 */
package com.seltetix.msre.metadata.bean;

import com.seltetix.msre.metadata.annotations.Column;

import java.util.Date;

/**
 * DAO 实体的基类：创建时间、修改时间和逻辑删除标记（列 is_deleted）
 */
public class GenericEntity extends Generic {

    private Date gmtCreate;

    private Date gmtModify;

    /**
     * Boxed Boolean, so the flag can stay null until it is set.
     */
    @Column("is_deleted")
    private Boolean deleted;

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(Date gmtModify) {
        this.gmtModify = gmtModify;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
