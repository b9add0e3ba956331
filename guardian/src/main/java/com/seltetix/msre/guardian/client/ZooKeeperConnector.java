/*
 * Wraps one Curator client that authenticates with the digest scheme and creates nodes with the
 * injected ACL provider, and offers path helpers on top of it. afterPropertiesSet builds and
 * starts the client from RegistryProperties, so every other method needs it to have run first;
 * destroy closes it at shutdown. The helpers pair an existence check with a create, set, read or
 * delete. Because exist rethrows any failure as IllegalStateException, helpers that call it fail
 * instead of treating an unreachable registry as an empty one.
 */
package com.seltetix.msre.guardian.client;

import com.seltetix.msre.common.model.Result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.retry.RetryNTimes;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("zooKeeperConnector")
public class ZooKeeperConnector implements InitializingBean{

    /**
     * Scheme for the session's authorization. It is the same scheme as the ACL ids, so nodes this
     * client creates stay accessible to it.
     */
    private static final String scheme ="digest";

    private static Logger logger = LoggerFactory.getLogger(ZooKeeperConnector.class);

    private final RegistryProperties properties;

    private final ACLProvider provider;

    private CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder();

    private CuratorFramework client = null;

    @Autowired
    public ZooKeeperConnector(RegistryProperties properties, ACLProvider provider) {
        this.properties = properties;
        this.provider = provider;
    }


    /**
     * Creates the node with the data when it is missing. When the node exists, the data is
     * overwritten only if it has text, so null or blank data leaves the current content untouched.
     */
    public void createIfAbsent(String path,String data,CreateMode mode) throws Exception{
        // 路径不存在则创建，存在则设置值
        if (absent(path)) {
            if(logger.isDebugEnabled()){
                logger.debug("path [{}] is absent! create the path", path);
            }
            create(path,data,mode);
        } else {
            if(StringUtils.hasText(data)){
                setData(path, data.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * A missing path counts as success. Without deleteChildren, deleting a node that has children
     * fails; the failure is returned as a failed Result. A failed existence check is thrown.
     */
    public Result removeIfExist(String path,boolean deleteChildren){
        Result result;
        if(exist(path)){
            try {
                if(deleteChildren){
                    client.delete().deletingChildrenIfNeeded().forPath(path);
                }else{
                    client.delete().forPath(path);
                }
                result= new Result(true,"删除路径成功！");
            } catch (Exception e) {
                logger.error("remove path {} exception :{}",path,e.getLocalizedMessage());
                result = new Result(false,"删除路径失败！");
            }
        }else{
            logger.info("path {} does exist!",path);
            result = new Result(true,"删除路径成功！该路径不存在！！");
        }
        return result;
    }


    /**
     * Gives the same outcome as createIfAbsent, branching on exist instead of absent.
     */
    public void createAndSet(String path,String data,CreateMode mode) throws Exception{
        if (exist(path)) {
            if(StringUtils.hasText(data)){
                setData(path, data.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            create(path,data,mode);
        }
    }


    /**
     * Any error, including a stopped client, is thrown as an IllegalStateException, so a failed
     * check is never taken for "not present".
     */
    public boolean exist(String path) {
        try {
            return null !=client.checkExists().forPath(path);
        } catch (Exception e) {
            // A stopped client gets its own log message, but both branches still throw.
            if(client.getState().equals(CuratorFrameworkState.STOPPED)){
                logger.error("check path [{}] exist exception for :{}",  path,"connection between current service and service registry is broken!");
            }else{
                logger.error("check path [{}] exist exception!\n{}",  path, e.getLocalizedMessage());
            }
            throw new IllegalStateException(e);
        }
    }

    public boolean absent(String path) {
        return !exist(path);
    }

    public void create(String path,String data,CreateMode mode) throws Exception{
        // Null or empty data is stored as an empty byte array rather than rejected.
        if(StringUtils.isEmpty(data)){
            data="";
        }
        // Missing parents are created too, so a deep path works on an empty tree. The final node
        // gets the given mode and the provider's default ACL.
        client
                .create()
                .creatingParentsIfNeeded()
                .withMode(mode)
                .withACL(provider.getDefaultAcl())
                .forPath(path,data.getBytes(StandardCharsets.UTF_8));
    }

    public void setData(String path, byte[] data) throws Exception {
        // A null array is ignored rather than clearing the node.
        if (null != data) {
            client.setData().forPath(path, data);
        }
    }

    public List<String> getChildren(String path) throws Exception {
        List<String> children = null;
        // A blank path or a missing node yields an empty list. Otherwise the child names come from
        // the server.
        if (StringUtils.hasText(path)) {
            if (exist(path)) {
                children = client.getChildren().forPath(path);
            } else {
                children = new ArrayList<String>();
            }
        } else {
            children = new ArrayList<String>();
        }
        return children;
    }

    public String getData(String path) throws Exception {
        // Bytes are decoded as UTF-8, matching how create and setData callers encode them. A
        // missing path returns null after a warning.
        if (exist(path)) {
            return new String(client.getData().forPath(path), "UTF-8");
        } else {
            logger.warn("path [{}] does not exist!", path);
        }
        return null;
    }

    /**
     * Returns raw bytes. A missing path returns null and is logged at error level, unlike getData,
     * which only warns.
     */
    public byte[] getByteData(String path) throws Exception {
        if (exist(path)) {
            return client.getData().forPath(path);
        }else {
            logger.error("path [{}] does not exist!", path);
        }
        return null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The plain user:password is sent as digest authorization. The server hashes it and
        // compares the result with the ACL ids the provider builds.
        byte[] authority = properties.getUserPassword().getBytes();
        client = builder
                .aclProvider(provider)
                .authorization(scheme,authority)
                .connectString(properties.getServerUrl())
                .sessionTimeoutMs(properties.getSessionTimeout())
                .connectionTimeoutMs(properties.getConnTimeout())
                .retryPolicy(new RetryNTimes(20, 1000))
                .build();
        client.getConnectionStateListenable().addListener(new RegistryConnectionStateListener());
        // start connects in the background, so the log line below does not mean a session is
        // already established.
        client.start();
        logger.info("connect registry success!!!");
    }

    @PreDestroy
    public void destroy(){
        // Guards against shutdown happening before afterPropertiesSet built the client.
        if(null != client) {
            client.close();
        }
    }

    public CuratorFramework getClient() {
        return client;
    }

    public RegistryProperties getProperties() {
        return properties;
    }

    public ACLProvider getProvider() {
        return provider;
    }
}
