/*
 * Answers lookups against the injected RegistryService. findService wraps the single address it
 * returns in a Result, and findServices passes the registry's list through.
 */
package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.core.RegistryService;
import com.seltetix.msre.guardian.core.Service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("serviceCenter")
public class ServiceCenterImpl implements ServiceCenter {

    @Autowired
    private RegistryService registry;

    @Override
    public Result findService(Service service) {
        // A null address and a blank address both count as not found, and the failure message is
        // fixed text rather than the address.
        String servicePath = registry.getService(service);
        if (StringUtils.hasText(servicePath)) {
            return new Result(true, servicePath);
        }
        return new Result(false, "远程服务未找到！");
    }

    @Override
    public List<String> findServices(Service service) {
        // The registry's list is returned unchanged, with no null or empty check.
        return registry.getServices(service);
    }

    @Override
    public Result findService(SeltetixService service) {
        // The SeltetixService overloads only convert with Service.create and delegate.
        return findService(Service.create(service));
    }

    @Override
    public List<String> findServices(SeltetixService service) {
        return findServices(Service.create(service));
    }
}
