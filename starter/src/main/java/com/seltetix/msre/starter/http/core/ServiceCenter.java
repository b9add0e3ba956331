package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.core.Service;

import java.util.List;

/**
 * Description : 服务中心，当前系统所接触的服务实例入口
 */
public interface ServiceCenter {


    /**
     * 查找一个服务，当找到相应的服务以后，直接返回一个可用的服务地址
     *
     * @param service 服务
     * @return 服务实例
     */
    Result findService(Service service);

    /**
     * 查找一个服务，当找到相应的服务以后，直接返回一个可用的服务地址
     *
     * @param service 服务
     * @return 服务实例
     */
    Result findService(SeltetixService service);

    /**
     * 查找一组服务
     *
     * @param service 服务
     * @return 服务实例列表
     */
    List<String> findServices(Service service);

    /**
     * 查找一组服务
     *
     * @param service 服务
     * @return 服务实例列表
     */
    List<String> findServices(SeltetixService service);

}
