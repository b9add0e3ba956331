/*
 * Represents the running instance of this service. At bean start it registers the instance, joins
 * a ZooKeeper leader election under the leader path plus the service name, and starts a heartbeat
 * that re-registers every second. When the service name is still the default, start hands these
 * steps to DelayRegister, which waits for a real name and returns the latch through started. The
 * class also counts calls per caller and overall TPS, and keeps an encrypted node count under the
 * license path. destroy clears running, which the heartbeat polls through isRunning, and then
 * closes the latch.
 */
package com.seltetix.msre.guardian.core;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.encrypt.DESEncrptor;
import com.seltetix.msre.common.encrypt.Encryptor;
import com.seltetix.msre.common.enums.SeltetixConfig;
import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.common.utils.IDFactory;
import com.seltetix.msre.common.utils.SystemTool;
import com.seltetix.msre.common.utils.TPSCounter;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;
import com.seltetix.msre.guardian.guarder.MacComparator;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.framework.recipes.leader.LeaderLatchListener;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Component("currentService")
@SuppressWarnings({"PMD.VariableNamingConventionsRule","PMD.ShortVariable","PMD.ShortMethodName"})
public class CurrentService implements InitializingBean {

    private static final String DEFAULT_SERVICE="seltetix";

    // Key used to encrypt and decrypt the node count kept under the license path.
    private static final String DEFAULT_PASSWORD = "PLACEHLD";

    private static final String DEFAULT_LICENSE = SeltetixConfig.License.getZkPath();

    private static final String LEADER_PATH = SeltetixConfig.Leader.getZkPath()+"/";

    private static Logger logger = LoggerFactory.getLogger(CurrentService.class);

    private TPSCounter counter= new TPSCounter();

    private Encryptor encryptor =new DESEncrptor();

    // 实例调用者和调用次数
    private volatile Map<String,Long> invokeCounter = new ConcurrentHashMap<String, Long>(16,0.9f);

    private volatile LeaderLatch leaderLatch;

    // initialized and leaderLatch may be written by the DelayRegister thread through started, so
    // both are volatile.
    private volatile boolean initialized = false;

    private volatile boolean running =true;

    // 延迟启动进行中，由 DelayRegister 完成
    private volatile boolean delayed = false;

    // Replaced with a fresh uuid on every start and sent with each registration.
    private String token;

    private SystemTool server= new SystemTool();

    @Autowired
    private ZooKeeperConnector connector;

    @Autowired
    private Service service;

    @Autowired
    private ServiceRegistry registry;

    /**
     * 获取当前服务的角色，判定当前服务是否leader
     * @return 当前服务是否leader
     */
    public boolean isLeader(){
        if(null == service){
            logger.error("current server occur fatal error!");
            return false;
        }
        // A non-null latch means start() or the delayed start already built it. While the delayed
        // start waits there is no leader yet; otherwise start() runs now, which also issues a new
        // token.
        if(initialized || null != leaderLatch){
            return leaderLatch.hasLeadership();
        }else if(delayed){
            return false;
        }else{
            try {
                start();
                return leaderLatch.hasLeadership();
            } catch (Exception e) {
                logger.error("service [{}] master election error for reason {}",service.getName(),e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * 判断当前服务与注册中心是否连接
     * @return  true：当前服务与注册中心已连接；false：当前服务与注册中心断开连接
     */
    public boolean isConnected(){
        // Only a stopped client counts as disconnected. A started client whose session is
        // suspended or lost still returns true.
        CuratorFrameworkState state= connector.getClient().getState();
        return !state.equals(CuratorFrameworkState.STOPPED);
    }

    /**
     * 实例调用计数
     * @param source  调用者
     */
    public synchronized void invokeCount(String source){
        counter.count();
        if(invokeCounter.containsKey(source)){
            invokeCounter.put(source,invokeCounter.get(source)+1L);
        }else{
            invokeCounter.put(source,1L);
        }
    }

    public synchronized void setServiceLicValidTimes(Integer validTimes){
        service.setLicenseValidTimes(validTimes);
    }

    /**
     * 增加当前节点选主监听器
     * @param listener 选主监听器
     */
    public void addListener(LeaderLatchListener listener) throws Exception{
        prepareListener(listener);
        leaderLatch.addListener(listener);
    }

    /**
     * 增加当前节点选主监听器（带线程池，适用于多个监听器）
     * @param listener 选主监听器
     */
    public void addListener(LeaderLatchListener listener, Executor executor)  throws Exception{
        Assert.notNull(executor,"执行器为空！");
        prepareListener(listener);
        leaderLatch.addListener(listener, executor);
    }

    /**
     * 设置当前节点数量--需要加密存储
     * @param nodes 节点数
     */
    public boolean setCurrentNode(Integer nodes){
        // Null or negative counts are stored as 0.
        if(null==nodes || nodes<0){
            nodes = 0;
        }
        try {
            String data = encryptor.encrypt(nodes.toString(),DEFAULT_PASSWORD);
            // Creates the node when it is missing; otherwise the encrypted text replaces the
            // stored value.
            connector.createIfAbsent(DEFAULT_LICENSE+"/node/current",data,CreateMode.PERSISTENT);
            return true;
        } catch (Exception e) {
            logger.error("set node amount error for reason {}",e.getLocalizedMessage());
            return false;
        }
    }


    /**
     * 当前可用节点数
     * @return 当前可用节点数
     */
    public int getCurrentNode(){
        return getHostNode("/node/current");
    }

    /**
     * 获取节点数： 已用/最大节点数
     * @return 已用/最大节点数
     */
    private int  getHostNode(String path){
        path = DEFAULT_LICENSE+path;
        if(connector.absent(path)){
            return 0;
        }
        try {
            String data = connector.getData(path);
            if(!StringUtils.hasText(data)){
                return 0;
            }
            return Integer.valueOf(encryptor.decrypt(data,DEFAULT_PASSWORD));
        } catch (Exception e) {
            logger.error("getHostNode number exception : {}",e.getLocalizedMessage());
        }
        return 0;
    }


    /**
     * 选主配置校验
     * @param listener 选主监听器
     * @throws Exception 选主配置校验异常
     */
    private void prepareListener(LeaderLatchListener listener) throws Exception{
        // Spring's Assert throws IllegalArgumentException, so addListener fails before it touches
        // the latch.
        Assert.notNull(listener,"选主监听器为空！");
        Assert.notNull(service,"当前服务注册失败！");
        Assert.isTrue(isInitialized(),"当前服务实例化失败！");
        Assert.notNull(leaderLatch,"选主服务初始化失败！");
    }

    /**
     * 服务启动
     * 1.服务注册
     * 2.选主服务启动
     * 3.心跳注册  定时线程
     *
     * @throws Exception  启动异常
     */
    public void start() throws Exception{
        // Every call issues a new token and restarts the counter, including the call that isLeader
        // makes.
        token = IDFactory.instance().uuid();
        counter.start();
        // 服务名仍为默认值时延迟注册
        if(DEFAULT_SERVICE.equalsIgnoreCase(service.getName())){
            logger.info("service name exception , delay start ... ");
            // The latch and flags are passed by value; the delayed start hands its latch back
            // through started().
            delayed = true;
            new DelayRegister(this,leaderLatch,connector,initialized,running).start();
        }else{
            logger.info("service [{}] begin to start ",service.getName());
            // step1: 服务注册
            Result result = register();
            // A failed registration ends the process with exit code 10 before any election starts.
            if(result.isFailed()){
                logger.error("service [{}] register failed! system exit! >_< >_< >_<",getService().getName());
                System.exit(10);
            }
            logger.info("service [{}] start success!",getService().getName());
            // Each service name has its own election path, so only instances with the same name
            // compete for leadership.
            leaderLatch = new LeaderLatch(connector.getClient(),LEADER_PATH+service.getName());
            leaderLatch.start();
            logger.info("service [{}] leader election start success!",getService().getName());
            // prepareListener requires this flag, so listeners can only be added once the latch
            // has been started.
            initialized = true;
            //step3：  属性设置 && 心跳注册
            new Heartbeat(this,running).start();
            logger.info("service [{}] heartbeat start success!",getService().getName());
        }
    }

    /**
     * 服务下线
     */
    @PreDestroy
    public void destroy() throws IOException {
        // Cleared first, so the heartbeat stops at its next loop check instead of re-registering
        // after the latch is closed.
        running=false;
        counter.destory();
        if(null != leaderLatch){
            // Closing the latch removes this instance from the election and gives up any
            // leadership it holds.
            leaderLatch.close();
        }
        logger.info("service [{}] will exit! ByeBye! >_< >_< >_<",service.getName());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        start();
    }

    /**
     * DelayRegister 完成延迟启动后交回选主服务
     */
    void started(LeaderLatch leaderLatch){
        // The latch is written before the volatile flag, so a thread that reads initialized as
        // true also sees the latch.
        this.leaderLatch = leaderLatch;
        this.initialized = true;
    }

    boolean isRunning() {
        return running;
    }


    /**
     * 当前服务注册
     * @return 当前服务注册结果
     */
    public Result register(){
        // The status map from SystemTool is extended with the token, the live per-caller counts,
        // the license valid times and the host's MAC. If the MAC lookup fails, only the mac entry
        // is left out.
        Map<String,Object> status = server.status().getData();
        status.put("token",getToken());
        status.put("invokeCount",getInvokeCounter());
        status.put("validTime",service.getLicenseValidTimes());
        try {
            status.put("mac",MacComparator.getMacByIp(service.getHost()));
        } catch (SocketException e) {
            logger.error("get MAC of ip [{}] error!\n{}",service.getHost(),e.getLocalizedMessage());
        }
        String data = JSONObject.toJSONString(status);
        // The map is sent as JSON under the service and its instance id. The heartbeat repeats
        // this every second, so the registered data stays current.
        return registry.register(service,service.getInstance(),data);
    }


    public void setService(Service service) {
        this.service = service;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getToken() {
        return token;
    }

    public String getInstance() {
        return  service.getInstance();
    }

    public String getHost() {
        return  service.getHost();
    }

    public Service getService() {
        return service;
    }

    // Renames the injected Service to the node of the given constant. Once the name differs from
    // the default, a waiting DelayRegister can go on.
    public void setService(SeltetixService service) {
        this.service.setName(service.getNode());
    }

    public String getPort() {
        return  service.getPort();
    }

    public Map<String, Long> getInvokeCounter() {
        return invokeCounter;
    }

    public void setInvokeCounter(Map<String, Long> invokeCounter) {
        this.invokeCounter = invokeCounter;
    }

    public ZooKeeperConnector getConnector() {
        return connector;
    }

    public void setConnector(ZooKeeperConnector connector) {
        this.connector = connector;
    }

    public long getTps(){
        return TPSCounter.tps.get();
    }
}
