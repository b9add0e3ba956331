/*
 * Keeps an in-memory view of the service instances registered under a ZooKeeper base path and
 * answers instance lookups and token checks from it. When the bean is set up, init creates the
 * base node and one persistent node per SeltetixService constant, fills serviceCache and
 * tokenCache with a full scan, then starts a TreeCache whose listener applies each node event to
 * both caches, or rescans everything when an event carries no data. register writes an ephemeral
 * instance node through the connector, and getService hands the cached instance list to a
 * ServiceScheduler that afterPropertiesSet builds only after init has finished. Tokens come from
 * the "token" field of each instance node's JSON data.
 */
package com.seltetix.msre.guardian.core;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.enums.SeltetixConfig;
import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.GenericResult;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.common.utils.JSONTools;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Component("registryService")
public class RegistryServiceImpl implements RegistryService, InitializingBean{
	private static final String BASE_PATH = SeltetixConfig.Service.getZkPath();
	private static Logger logger = LoggerFactory.getLogger(RegistryServiceImpl.class);
	/**
	 * Maps a token to the instance node name whose data carried it. The full refresh swaps in a
	 * whole new map, while listener events edit the current map in place; volatile lets readers on
	 * other threads see the swapped map.
	 */
	private volatile ConcurrentHashMap<String, String> tokenCache = new ConcurrentHashMap<>(16, 0.9f);
	/**
	 * Maps a service node name to its instance node names. Entries are created during full
	 * refreshes; listener events put an edited copy in place of the stored list, which is never
	 * changed once stored.
	 */
	private volatile ConcurrentHashMap<String, List<String>> serviceCache = new ConcurrentHashMap<>(16, 0.9f);
	/**
	 * Set only after init() returns, so it is null while the first refresh and listener start run.
	 */
	private ServiceScheduler scheduler;
	/**
	 * Taken from the connector in init; register reads its state to tell a stopped client apart
	 * from other failures.
	 */
	private CuratorFramework client;
	private TreeCache treeCache;
	
	
	@Autowired
	private ZooKeeperConnector connector;	
	
	/**
	 * Writes the node BASE_PATH/serviceName/instance as ephemeral, holding data. Failed Assert
	 * checks throw IllegalArgumentException, but a failed node creation is only logged and
	 * reported as a false Result.
	 */
	@Override
	public Result register(Service service, String instance, String data) {
		// service 不能为空， instance 不能为空 ， data 不能包含/
		Assert.notNull(service, "service can not be null!");
		Assert.hasLength(instance, "service instance is empty!");
		Assert.doesNotContain(data, "/", "service can not contains '/'");
		String path = BASE_PATH + "/" + service.getName() + "/" + instance;
		try {
			connector.createIfAbsent(path, data, CreateMode.EPHEMERAL);
			return new Result(true, "服务注册成功!");
		} catch (Exception e) {
			// A stopped Curator client is logged as a broken registry connection instead of the
			// exception message.
			if(client.getState().equals(CuratorFrameworkState.STOPPED)){
				logger.error("Service [{}] register failed for {}", service.getName(), "connection between current service and service registry is broken!");
			}else{
				logger.error("Service [{}] register failed for reason:{}", service.getName(), e.getLocalizedMessage());
			}
			return new Result(false, "服务注册失败!");
		}
	}

	/**
	 * Returns null when the service has no cached instances; otherwise the scheduler picks one
	 * name from the list. The lock covers only this map read, and the listener never takes it.
	 */
	@Override
	public String getService(Service service) {
		List<String> services = null;
		synchronized (this) {
		   services = serviceCache.get(service.getName());
		}
		if(null==services || services.isEmpty()){
			return null;
		}
		return scheduler.schedule(services).getData();
	}

	@Override
	public List<String> getServices(Service service) {
		Assert.notNull(service, "服务名称不能为空！");
		// Hands back the stored list itself, not a copy, or a new empty list for an unknown
		// service.
		List<String> services = serviceCache.get(service.getName());
		return (null == services ? new ArrayList<>(0) : services);
	}
	
	
	@Override 
	public String getService(SeltetixService service) {
		return this.getService(Service.create(service));
	}

	@Override
	public List<String> getServices(SeltetixService service) {
		return this.getServices(Service.create(service));
	}
	
	/**
	 * init runs first because it needs the injected connector and must fill the caches before the
	 * scheduler can be handed their lists.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
		scheduler = new ServiceScheduler(connector);
	}
	
	
	/**
	 * 初始化 service detector 服务
	 * @throws Exception
	 */
	private void init() throws Exception{
		// 1） 创建根路径
		client = connector.getClient();
		connector.createIfAbsent(BASE_PATH, null, CreateMode.PERSISTENT);
		
		// 2） 创建所有已知服务的节点
		String servicePath = null;
		// getDeclaredFields returns every field of the enum, not only its constants, hence the
		// type check below.
		Field[] fields = SeltetixService.class.getDeclaredFields();
		for (Field field : fields) {
			// Only fields typed as SeltetixService, i.e. the enum constants, get a persistent node.
			// The node name is the constant name in lower case, so a constant FOO gives
			// BASE_PATH/foo.
			if(field.getType().getName().equals(SeltetixService.class.getName())){
				servicePath = BASE_PATH+"/"+field.getName().toLowerCase();
				connector.createIfAbsent(servicePath, null, CreateMode.PERSISTENT);
			}
		}
		
		// 3) 填充注册中心中已有的服务数据
		this.refreshService();	
		
		// 4) 监听服务变动
		this.startServiceListener();
	}
	
	/**
	 * 全量刷新服务信息
	 * @throws Exception
	 */
	private void refreshService() throws Exception{
		// 1） 获取初始化的所有服务名称
		List<String> serviceNames = client.getChildren().forPath(BASE_PATH);
		// Tokens are collected anew, so those of vanished instances are dropped.
		ConcurrentHashMap<String, String> tokens = new ConcurrentHashMap<>(16, 0.9f);
		// With no service nodes at all, both caches are emptied and the freshly built token map is
		// dropped.
		if(serviceNames.isEmpty()){
			serviceCache.clear();
			tokenCache.clear();
			return ;
		}
		// 2）更新每个服务的实例信息
		for(String serviceName : serviceNames){
			List<String> instances = connector.getChildren(BASE_PATH+"/"+serviceName);
			// A service with no instances gets an empty list, so getService returns null for it
			// rather than a stale instance.
			if(instances.isEmpty()){
				if(logger.isDebugEnabled()){
					logger.info("Service [{}] has no instance ! reset it!", serviceName);
				}
				serviceCache.put(serviceName, new ArrayList<>());
				continue;
			}
			
			String token = null;
			String status = null;
			String servicePath = null;
			GenericResult<JSONObject> jsonResult = null;
			for(String instance : instances){
				// 取该服务创建时保存的 token 
				servicePath = BASE_PATH+"/"+serviceName+"/"+instance;
				status = connector.getData(servicePath);
				jsonResult = JSONTools.isJSON(status);
				// An instance whose data is empty or not JSON still stays in the instance list
				// stored below; only its token is skipped. For instances [a, b] where a holds
				// {"token":"t1"} and b holds "x", the cache gets [a, b] and the tokens get {t1 →
				// a}.
				if(!StringUtils.hasText(status) || !jsonResult.isSuccess()){
					if(logger.isDebugEnabled()){
						logger.debug("Service [{}] instance [{}] warning for empty or error status : {}", serviceName, instance, status);
					}
					continue;
				}
				token = jsonResult.getData().getString("token");
				if(StringUtils.hasText(token)){
				   tokens.put(token, instance);	
				}
			}
			// Services that no longer exist under the base path keep their old entry, since this
			// loop only puts.
			serviceCache.put(serviceName, instances);
		}
		// Replacing the whole map drops the tokens of instances that are gone; when two instances
		// share a token, the one read last wins.
		tokenCache = tokens;
	}
	
	
	/**
	 * 更新服务信息
	 * @param event 
	 * @throws Exception
	 */
	private void refreshService(TreeCacheEvent event) throws Exception{
		// Returns null for any path that does not split into exactly five parts, so events for the
		// base or service nodes change nothing here.
		ServiceInstance instance = buildInstance(event.getData());
		if(null == instance){
			return ;
		}
		String token = null;
		// The token is read only from JSON status; non-JSON status is logged as a warning for
		// every service except "worker".
		if(JSONTools.isJSON(instance.getServiceStatus()).isSuccess()){
			token = JSONObject.parseObject(instance.getServiceStatus()).getString("token");
		}else{
			if(!instance.getServiceName().equals("worker")){
				logger.warn("Service {} instance {} has error status[{}]", instance.getServiceName(), event.getData().getPath(), instance.getServiceStatus());
			}
		}
		// A copy of the stored list, or a new one for a service first seen after the full refresh.
		List<String> instances = new ArrayList<>(serviceCache.getOrDefault(instance.getServiceName(), new ArrayList<>()));
		switch (event.getType()) {
		case NODE_ADDED:
			// A name already present, for example one listed by the full refresh, is not added
			// twice.
			if(!instances.contains(instance.getServiceInstance())){
				instances.add(instance.getServiceInstance());
			}
			if(StringUtils.hasText(token) && StringUtils.hasText(instance.getServiceInstance())){
				tokenCache.put(token, instance.getServiceInstance());	
			}
			break;
		// Only the token map changes on update; a token the instance held before stays mapped as
		// well.
		case NODE_UPDATED:
			if(StringUtils.hasText(token) && StringUtils.hasText(instance.getServiceInstance())){
				tokenCache.put(token, instance.getServiceInstance());	
			}
			break;
		case NODE_REMOVED:
			// The token removed is the one parsed from the removed node's data, as delivered with
			// the event.
			if(instances.contains(instance.getServiceInstance())){
				instances.remove(instance.getServiceInstance());
			}
			if(StringUtils.hasText(token) && tokenCache.containsKey(token)){
				tokenCache.remove(token);	
			}
			
			break;

		// Other event types leave the copy as it was, which is still stored below.
		default:
			break;
		}
		// The edited copy replaces the stored list, so a caller already holding the old list never
		// sees it change.
		serviceCache.put(instance.getServiceName(), instances);
	}
	
	/**
	 * 根据 ChildData 构建 serviceInstance
	 * @param childData
	 * @return
	 */
	private ServiceInstance buildInstance(ChildData childData) throws UnsupportedEncodingException{
		if(null == childData || StringUtils.isEmpty(childData.getPath())){
			logger.warn("ServiceInstance is null! Ignore it !!");
			return null;
		}
		String[] metas = childData.getPath().split("/");
		if(metas.length != 5){
			return null;
		}
		// The node data is decoded as UTF-8 to get the status string.
		String status = new String(childData.getData(), "UTF-8");
		return new ServiceInstance(metas[3], metas[4], status);
	}
	
	/**
	 * 启动监听
	 * @throws Exception
	 */
	private void startServiceListener() throws Exception{
		treeCache = new TreeCache(client, BASE_PATH);
		treeCache.start();
		treeCache.getListenable().addListener(new TreeCacheListener() {
			
			@Override
			public void childEvent(CuratorFramework client, TreeCacheEvent event)
					throws Exception {
				// Curator delivers its initialization and connection events without node data;
				// these trigger a full rescan.
				if(null!=event.getData()){
					// 更新某个服务信息
					refreshService(event);
				}else{
					// 全量刷新
					refreshService();
				}
			}
		});
	}
	
	/**
	 * Closes only the tree cache, which stops the listener; the Curator client is left to the
	 * connector.
	 */
	@PreDestroy
	public void destroy() {
		if(null != treeCache){
			treeCache.close();
		}
	}

	/**
	 * Checks only the cached tokens, with no registry read; a null token makes ConcurrentHashMap
	 * throw NullPointerException.
	 */
	@Override
	public boolean verfiyToken(final String token) {
		return tokenCache.containsKey(token);
	}

	/**
	 * 服务实例，服务名称：服务实例：服务状态
	 */
	class ServiceInstance{
		private String serviceName;
		private String serviceInstance;
		private String serviceStatus;
		
		public ServiceInstance(String serviceName, String serviceInstance, String serviceStatus){
			this.serviceName = serviceName;
			this.serviceInstance = serviceInstance;
			this.serviceStatus = serviceStatus;
		}
		
		public String getServiceName() {
			return serviceName;
		}
		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}
		public String getServiceInstance() {
			return serviceInstance;
		}
		public void setServiceInstance(String serviceInstance) {
			this.serviceInstance = serviceInstance;
		}
		public String getServiceStatus() {
			return serviceStatus;
		}
		public void setServiceStatus(String serviceStatus) {
			this.serviceStatus = serviceStatus;
		}
		
	}
}
