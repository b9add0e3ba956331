/*
 * Chooses one instance name from a list using a strategy read from the connector's properties at
 * construction: "random", "sticky" or "enpoll", with any other value falling back to random. The
 * connector serves only for that lookup and as a precondition, since a null connector makes every
 * schedule call fail. The sticky set and round-robin counter are shared by every call, whatever
 * service the list belongs to.
 */
package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.model.GenericResult;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 服务从服务列表中获取服务的调度器
 */
public class ServiceScheduler {
	private static Logger logger = LoggerFactory.getLogger(ServiceScheduler.class);
	private static Random random = new Random();
	private ZooKeeperConnector connector;
	private volatile String strategy; // 调度策略
	/**
	 * Only ever grows; an instance that leaves the registry stays in it.
	 */
	private final Set<String> stickies = ConcurrentHashMap.newKeySet(); // 粘性调度已选中的实例
	/**
	 * One counter serves all lists, so calls for different services advance the same position.
	 */
	private final AtomicInteger turn = new AtomicInteger(); // 轮询调度的位置
	
	public ServiceScheduler(ZooKeeperConnector connector){
		this.connector = connector;
		if(null!=connector && StringUtils.hasText(connector.getProperties().getStrategy())){
			this.strategy = connector.getProperties().getStrategy();
		}else{
			this.strategy = "random"; // 默认为随机调度策略
		}
	}
	
	
	/**
	 * 调度服务实例 
	 * @param services
	 * @return
	 */
	public GenericResult<String> schedule(List<String> services){
		GenericResult<String> result = null;
		// An empty list and a missing connector both give a failed result rather than an
		// exception.
		if(null==services || services.isEmpty() || null==this.connector){
			logger.error("service instance is empty!");
			result = new GenericResult<>(false, "当前服务实例列表为空!");
		}else{
			switch (strategy) {
			case "random":
				result = random(services);
				break;
			case "sticky":
				result = sticky(services);
				break;
			case "enpoll":
				result = enpoll(services);
				break;
			default:
				result = random(services);
				break;
			}
		}
		return result;
	}
	
	private GenericResult<String> random(List<String> services){
		// An empty or blank instance name at the chosen index yields a failed result via
		// instance().
		return instance(services.get(random.nextInt(services.size())));
	}

	private GenericResult<String> instance(String service){
		if(StringUtils.hasText(service)){
			return new GenericResult<>(true, "success", service);
		}else{
			return new GenericResult<>(false, "get service instance failed!");
		}
	}
	
	/**
	 * 粘性调度
	 * @param services
	 * @return
	 */
	private GenericResult<String> sticky(List<String> services){
		// The first listed instance chosen before keeps being given; otherwise one is chosen at random.
		for(String service : services){
			if(stickies.contains(service)){
				return new GenericResult<>(true, "success", service);
			}
		}
		// When no earlier pick is present, for example because it left the list, a new random pick
		// is remembered alongside the old ones.
		GenericResult<String> result = random(services);
		if(result.isSuccess()){
			stickies.add(result.getData());
		}
		return result;
	}
	
	/**
	 * 轮询调度
	 * @param services
	 * @return
	 */
	private GenericResult<String> enpoll(List<String> services){
		// floorMod keeps the index non-negative after the counter wraps: with 3 instances, a count
		// of 7 gives index 1, and after overflow -2147483648 also gives 1, where % would give -2
		// and fail.
		return instance(services.get(Math.floorMod(turn.getAndIncrement(), services.size())));
	}
}
