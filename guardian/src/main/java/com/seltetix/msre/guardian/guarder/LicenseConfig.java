/*
 * A Spring bean holding the license settings, each with a default used when its property is
 * missing. LicenseService reads the key store location, alias, password and subject to build its
 * license parameters. It reads the ignore flag to skip verification and to decide whether to start
 * the background checker.
 */
package com.seltetix.msre.guardian.guarder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("licenseConfig")
public class LicenseConfig {

    @Value("${public.alias:publiccert}")
    private String publicAlias;   // 别名
    @Value("${public.store:publicCerts.store}")
    private String publicStore;   // 公钥库存储位置
    @Value("${store.password:STORE_PASSWORD}")
    private String storePasswd;  // 公钥库存储密码
    @Value("${license.subject:BeyondCMP}")
    private String licenseSubj;   // 证书主体名称
    @Value("${strict.validate:false}")
    private boolean strict;// 严格认证
    @Value("${bocloud.license.ignore:false}")
    private boolean ignore; // 是否忽略证书校验，默认不忽略

    public LicenseConfig(String publicAlias, String publicStore, String storePasswd, String licenseSubj) {
        this.publicAlias = publicAlias;
        this.publicStore = publicStore;
        this.storePasswd = storePasswd;
        this.licenseSubj = licenseSubj;
    }

    public LicenseConfig() {
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public String getPublicAlias() {
        return publicAlias;
    }

    public void setPublicAlias(String publicAlias) {
        this.publicAlias = publicAlias;
    }

    public String getPublicStore() {
        return publicStore;
    }

    public void setPublicStore(String publicStore) {
        this.publicStore = publicStore;
    }

    public String getStorePasswd() {
        return storePasswd;
    }

    public void setStorePasswd(String storePasswd) {
        this.storePasswd = storePasswd;
    }

    public String getLicenseSubj() {
        return licenseSubj;
    }

    public void setLicenseSubj(String licenseSubj) {
        this.licenseSubj = licenseSubj;
    }

    /**
     * When true, LicenseService.verify always succeeds, and no LicenseButler thread is started.
     */
    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
