/*
 * Thin facade that forwards each call unchanged to the injected RegistryService bean and returns
 * its result.
 */
package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("serviceRegistry")
public class ServiceRegistry{
	@Autowired
	private RegistryService registryService;
	public Result register(Service service, String instance, String data){
		return registryService.register(service, instance, data);
	}
	
	public String getService(Service service){
		return registryService.getService(service);
	}
	
	public String getService(SeltetixService service){
		return registryService.getService(service);
	}

	public List<String> getServices(Service service){
		return registryService.getServices(service);
	}

	public List<String> getServices(SeltetixService service){
		return registryService.getServices(service);
	}
	
	/**
	 * Forwards to verfiyToken, the name as spelled on RegistryService.
	 */
	public boolean verifyToken(String token){
		return registryService.verfiyToken(token);
	}
}
