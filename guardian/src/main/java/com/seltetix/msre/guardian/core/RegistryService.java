package com.seltetix.msre.guardian.core;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;

import java.util.List;

/**
 * Registry contract. Each lookup exists in two forms, one taking a registered Service and one
 * taking a SeltetixService constant. getService returns one instance, getServices returns all.
 */
public interface RegistryService {

    /**
     * 服务注册
     * @param service 实例服务名称-ip
     * @param specific 实例编号
     * @param data 注册的具体信息
     * @return 注册结果
     */
    public Result register(Service service,String specific, String data);

    /**
     * 根据策略从服务队列中获取服务
     * @param service 服务
     * @return 服务实例（name-ip）
     */
    public String getService(Service service);

    /**
     * 获取服务队列
     * @param service 服务
     * @return 服务列表
     */
    public List<String> getServices(Service service);

    /**
     * 根据策略从服务队列中获取服务
     * @param service 服务
     * @return 服务实例（name-ip）
     */
    public String getService(SeltetixService service);

    /**
     * 获取服务队列
     * @param service 服务
     * @return 服务列表
     */
    public List<String> getServices(SeltetixService service);

    /**
     * token校验
     * @param token 待校验的token
     * @return token校验的结果
     */
    public boolean verfiyToken(String token);


}
