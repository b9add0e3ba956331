/*
 * Describes a service by name, host and port, either as a Spring bean filled from properties with
 * defaults or as a plain object built through the static create methods. The create variants that
 * take a SeltetixService use its node name as the service name. The constructor with arguments
 * assigns a new uuid, and for the bean afterPropertiesSet does this after injection; getInstance
 * joins host and port once verify has passed.
 */
package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.utils.IDFactory;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * service info for register console center 
 */

@Component
public class Service implements InitializingBean{
	// 服务名称
	@Value(value="${service.name:LoveinBJ}")
	private String name;
	
	// 服务实例主机
	@Value(value="${service.host:127.0.0.1}")
	private String host;
	
	// 服务实例端口
	@Value(value="${server.port:8080}")
	private String port;
	
	private String uuid;
	private String instance;
	/**
	 * Neither set nor read anywhere else in this class.
	 */
	private Integer licenseValidTimes;  // 服务LICENSE 的有效次数 
	
	/**
	 * Used by Spring for the bean; uuid stays null until afterPropertiesSet runs.
	 */
	public Service(){
		
	}
	
	public Service(String name, String host, String port){
		this.name = name;
		this.host = host;
		this.port = port;
		this.uuid = IDFactory.instance().uuid();
	}
	
	public static Service create(String name){
		return new Service(name, null, null);
	}
	
	public static Service create(String name, String host){
		return new Service(name, host, null);
	}
	
	public static Service create(String name, String host, String port){
		return new Service(name, host, port);
	}
	
	public static Service create(SeltetixService service){
		return new Service(service.getNode(), null, null);
	}
	
	public static Service create(SeltetixService seltetixService, String host){
		return new Service(seltetixService.getNode(), host, null);
	}
	public static Service create(SeltetixService seltetixService, String host, String port){
		return new Service(seltetixService.getNode(), host, port);
	}

	public String getInstance() {
		try {
			this.verify();
			this.instance = host+":"+port;
			return instance;
		} catch (Exception e) {
			return null;
		}
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public Integer getLicenseValidTimes() {
		return licenseValidTimes;
	}

	public void setLicenseValidTimes(Integer licenseValidTimes) {
		this.licenseValidTimes = licenseValidTimes;
	}

	/**
	 * Port is not part of the check.
	 */
	public void verify(){
		Assert.notNull(this.getName(), "服务名称为空！");
		Assert.notNull(this.getHost(), "服务主机为空！");
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.uuid = IDFactory.instance().uuid();
	}
}
