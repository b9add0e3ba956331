/*
 * Plain mutable bean for license terms: node count, address list, service names, catalog and
 * expiry date. Every field starts null and nothing is checked, so readers must handle missing
 * values. The setters store the given list and Date references, and the getters return those same
 * references, without copying.
 */
package com.seltetix.msre.common.model;

import com.seltetix.msre.common.enums.LicenseCatalog;

import java.util.Date;
import java.util.List;

/**
 * 证书内容：节点数、MAC 地址列表、服务名称列表、类型和失效时间
 */
public class License {

    private Integer node;

    private List<String> address;

    private List<String> service;

    private LicenseCatalog catalog;

    private Date expireDate;

    public Integer getNode() {
        return node;
    }

    public void setNode(Integer node) {
        this.node = node;
    }

    public List<String> getAddress() {
        return address;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }

    public List<String> getService() {
        return service;
    }

    public void setService(List<String> service) {
        this.service = service;
    }

    public LicenseCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(LicenseCatalog catalog) {
        this.catalog = catalog;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
}
