/*
 * Holds what one HTTP call to a resolved service needs and performs it with invoke. invoke picks
 * an HttpClient timeout, dispatches on the method's verb and converts the reply into a
 * SeltetixResult. An object with exist false stands for a service that was not found and gets a
 * local failure. Fields are set by the constructors and setters and are read only when invoke
 * runs.
 */
package com.seltetix.msre.starter.http.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.enums.SeltetixMethod;
import com.seltetix.msre.common.enums.PostDataFormat;
import com.seltetix.msre.common.http.HttpClient;
import com.seltetix.msre.common.model.SeltetixResult;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.core.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Description :  远程服务对象；该对象不使用 spring 和 Singleton 设计
 *                  该对象用于提供一个可以调用的远程服务，如果服务不存在那就提供一个服务不存在的描述
 */
public class RemoteService {

    private static Logger logger = LoggerFactory.getLogger(RemoteService.class);
    /**
     * In invoke, a null timeout or one at or below this value is replaced by 600000.
     */
    private static Integer MIN_TIMEOUT = 1000;


    /**
     * Only the POST branch of invoke applies this format, and the other verbs ignore it.
     */
    private PostDataFormat    dataFormat       = PostDataFormat.FORM_URLENCODED;
    /* 服务配置*/
    private Service                              service;
    /* 请求参数*/
    private ServiceParam param;
    /* 服务是否存在*/
    private boolean                              exist;
    /*对应的 URL*/
    private String url;
    /* 请求方法*/
    private SeltetixMethod method;
    /* 超时时间 */
    private Integer timeout;

    /**
     * For a service that was not found, url, method and param stay null, so invoke takes its
     * failure branch.
     */
    public RemoteService(Service service, boolean exist) {
        this.service = service;
        this.exist = exist;
    }

    public RemoteService(Service service, ServiceParam param, boolean exist, String url, SeltetixMethod method) {
        this.service = service;
        this.param = param;
        this.exist = exist;
        this.url = url;
        this.method = method;
    }

    /**
     * This is the only constructor that sets dataFormat and timeout. The others keep
     * form-urlencoded and a null timeout.
     */
    public RemoteService(PostDataFormat dataFormat, Service service, ServiceParam param, boolean exist, String url, SeltetixMethod method,Integer timeout) {
        this.dataFormat = dataFormat;
        this.service = service;
        this.param = param;
        this.exist = exist;
        this.url = url;
        this.method = method;
        this.timeout = timeout;
    }

    /**
     * 调用构造结果
     * @return 返回直接执行的调用结果
     */
    public SeltetixResult invoke() {
        // All three conditions are needed for a call. Otherwise the caller gets a 404-coded
        // SeltetixResult and no request is sent.
        if (exist && StringUtils.hasText(url) && null != method) {
            Result response = null;
            HttpClient client = null;
            // through the getter, so a missing param is sent as an empty one
            ServiceParam param = getParam();
            // Example: 500 or 1000 falls back to 600000, while 1001 is used as given.
            if(null != timeout  && MIN_TIMEOUT < timeout){
                client = new HttpClient(timeout);
            }else{
                client = new HttpClient(600000);
            }

            // method.getMethod() picks the verb, and any value not listed falls back to GET.
            switch (method.getMethod()) {
                case GET:
                    response = client.get(param.getHeaders(), param.getParams(), url);
                    break;
                case POST:
                    // Set on the client just before the call, because each invoke creates a new
                    // client.
                    client.setDataFormat(dataFormat);
                    response = client.post(param.getHeaders(), param.getParams(), url);
                    break;
                case DELETE:
                    response = client.delete(param.getHeaders(), param.getParams(), url);
                    break;
                case PUT:
                    response = client.put(param.getHeaders(), param.getParams(), url);
                    break;
                case PATCH:
                    response = client.patch(param.getHeaders(), param.getParams(), url);
                    break;
                case TRACE:
                    response = client.trace(param.getHeaders(), param.getParams(), url);
                    break;
                default:
                    response = client.get(param.getHeaders(), param.getParams(), url);
                    break;
            }
            return assembleResult(response);
        } else {
            // Also reached when the service exists but url or method is missing, so in that case
            // the log and message still say not found.
            logger.error("Remote service [{}] does not exist!", service.getName());
            return new SeltetixResult(false, "【" + service.getName() + "】服务未找到！", "404", "远端服务异常，请稍后重试！");
        }
    }

    public Service getService() {
        return service;
    }

    public PostDataFormat getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(PostDataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isAbsent() {
        return !isExist();
    }

    /**
     * Lazily creates and stores an empty ServiceParam, so after the first call param is never
     * null.
     */
    public ServiceParam getParam() {
        if (null == param) {
            param = new ServiceParam();
        }
        return param;
    }

    public void setParam(ServiceParam param) {
        this.param = param;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SeltetixMethod getMethod() {
        return method;
    }

    public void setMethod(SeltetixMethod method) {
        this.method = method;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    private SeltetixResult assembleResult(Result response) {
        try {
            // A successful body is parsed as JSON into SeltetixResult. A transport failure is turned
            // into a failed result carrying its error text.
            if (response.isSuccess()) {
                // A body that fails to parse throws and ends in the catch block, which returns the
                // exception text.
                return JSON.parseObject(response.getMessage(), SeltetixResult.class);
            } else {
                logger.error("Remote service[{}] invoke Error:[{}]", url, response.getErrorMsg());
                return new SeltetixResult(false, response.getErrorMsg());
            }
        } catch (Exception e) {
            logger.error("Remote service[{}] invoke Error:[{}]", url, e);
            return new SeltetixResult(false, e.getMessage());
        }
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so this call runs getParam and can create an
        // empty param.
        return JSONObject.toJSONString(this);
    }
}
