/*
 * Supplies ZooKeeper ACLs that grant all permissions to one digest identity, built from the
 * registry username and password. afterPropertiesSet creates the list and fills it, so it must run
 * before either getter; aclList is null until then. Every later call to getDefaultAcl or
 * getAclForPath returns that same list instance, so every path gets the same single entry.
 */
package com.seltetix.msre.guardian.client;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.api.ACLProvider;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SeltetixACLProvider implements ACLProvider,InitializingBean {

    private static Logger logger = LoggerFactory.getLogger(SeltetixACLProvider.class);

    private final RegistryProperties properties;

    private List<ACL> aclList;

    @Autowired
    public SeltetixACLProvider(RegistryProperties properties) {
        this.properties = properties;
    }

    @Override
    public List<ACL> getDefaultAcl() {
        // The entry is built only while the list is empty. If digest generation fails, the list
        // stays empty and the next call tries again.
        if (aclList.isEmpty()) {
            try {
                Id user = new Id("digest", buildUserPassword());
                ACL acl = new ACL(ZooDefs.Perms.ALL, user);
                aclList.add(acl);
            } catch (NoSuchAlgorithmException e) {
                logger.error("getDefaultAcl exception!",e);
            }
        }
        return aclList;
    }

    private String buildUserPassword() throws NoSuchAlgorithmException {
        // generateDigest turns user:password into user:base64(SHA1(user:password)), the id form
        // the digest scheme compares against.
        return DigestAuthenticationProvider.generateDigest(properties.getUserPassword().trim());
    }

    @Override
    public List<ACL> getAclForPath(String path) {
        return getDefaultAcl();
    }

    @Override
    public void afterPropertiesSet() {
        aclList = new ArrayList<ACL>();
        getDefaultAcl();
    }
}
