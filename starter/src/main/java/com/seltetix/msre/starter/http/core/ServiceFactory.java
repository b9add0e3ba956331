package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.enums.SeltetixMethod;
import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.core.Service;
import com.seltetix.msre.starter.http.model.RemoteService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Description : RemoteService 工厂
 */
public interface ServiceFactory {


    /**
     * 判断远程服务是否存在
     *
     * @param service 远程服务名
     * @return 结果
     */
    Result exist(Service service);

    /**
     * 判断远程服务是否存在
     *
     * @param service 远程服务名
     * @return 结果
     */
    Result exist(SeltetixService service);

    /**
     * 构建远程服务
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @return 远程服务实例
     */
    RemoteService build(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params);

    /**
     * 构建远程服务
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @return 远程服务实例
     */
    RemoteService build(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params);

    /**
     * 构建远程服务（生成列表）
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @return 远程服务实例列表
     */
    List<RemoteService> buildAll(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params);

    /**
     * 构建远程服务（生成列表）
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @return 远程服务实例列表
     */
    List<RemoteService> buildAll(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params);

    /**
     * 构建远程服务，并使用前台会话信息对参数进行安全包装
     *
     * 1 判断远程服务是否存在，不存在则直接返回
     * 2 服务存在的话，添加签名信息然后重新生成参数
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @param request 请求
     * @return 远程服务实例
     */
    RemoteService safeBuild(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params, HttpServletRequest request);

    /**
     *
     * 构建远程服务，并使用前台会话信息对参数进行安全包装
     *
     * 1 判断远程服务是否存在，不存在则直接返回
     * 2 服务存在的话，添加签名信息然后重新生成参数
     *
     * @param service 远程服务名
     * @param url 远程服务url
     * @param method 远程服务method
     * @param headers 远程服务头部
     * @param params 远程服务参数
     * @param request 请求
     * @return 远程服务实例
     */
    RemoteService safeBuild(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params, HttpServletRequest request);

}
