/*
 * Holds the ZooKeeper connection settings, bound from Spring properties with built-in defaults.
 * After binding, it replaces the configured password with its decrypted form. Dependent beans
 * receive this bean after afterPropertiesSet has run, so getPassword and getUserPassword give them
 * the plaintext. A decryption failure ends the whole process with exit code 10 rather than
 * starting without registry credentials.
 */
package com.seltetix.msre.guardian.client;

import com.seltetix.msre.common.encrypt.AESEncrptor;
import com.seltetix.msre.common.encrypt.Encryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("PMD.AbstractClassShouldStartWithAbstractNamingRule")
public class RegistryProperties implements InitializingBean {

    private static Logger logger = LoggerFactory.getLogger(RegistryProperties.class);

    private static final String DEFAULT_PASSWORD = "PLACEHOLDER_KEY!";

    private static final Encryptor encryptor =new AESEncrptor();

    @Value("${zk.server.url:127.0.0.1:2181}")
    private String serverUrl;

    @Value("${zk.server.username:seltetix}")
    private String username;

    /**
     * The configured value is expected in encrypted form, and afterPropertiesSet decrypts it with
     * DEFAULT_PASSWORD as the key.
     */
    @Value("${zk.server.password:ENCRYPTED_PASSWORD_PLACEHOLDER}")
    private String password;

    @Value("${zk.conn.timeout:5000}")
    private int connTimeout;

    @Value("${zk.session.timeout:5000}")
    private int sessionTimeout;

    @Value("${service.schedule.strategy:random}")
    private String strategy;

    @Override
    public void afterPropertiesSet() {
        // 初始化zookeeper密码
        try {
            // The field is overwritten in place. A later setPassword stores its argument as given,
            // without any decryption.
            password =encryptor.decrypt(password,DEFAULT_PASSWORD);
        }catch (Exception e){
            logger.error("registry authority failure, system exit!!");
            System.exit(10);
        }
    }



    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Builds username:password from the decrypted password. This is the form sent as digest
     * authorization by ZooKeeperConnector and hashed into the ACL id by SeltetixACLProvider.
     */
    public String getUserPassword(){
        return username+":"+password;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
}
