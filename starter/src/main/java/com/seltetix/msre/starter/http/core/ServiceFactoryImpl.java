package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.enums.SeltetixMethod;
import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.guardian.core.Service;
import com.seltetix.msre.starter.http.model.RemoteService;
import com.seltetix.msre.starter.http.model.ServiceParam;
import com.seltetix.msre.starter.utils.IpTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("serviceFactory")
public class ServiceFactoryImpl implements ServiceFactory {

    private static Logger logger = LoggerFactory.getLogger(ServiceFactoryImpl.class);

    @Autowired
    private ServiceCenter serviceCenter;
    @Autowired
    private SecurityWrapper securityWrapper;

    @Override
    public RemoteService build(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params) {
        Result serviceResult = serviceCenter.findService(service);
        ServiceParam param = null;
        RemoteService remoteService = null;
        if (serviceResult.isSuccess()) {
            param = new ServiceParam(params, headers);
            StringBuilder builder = new StringBuilder();
            builder.append("http://").append(serviceResult.getMessage()).append(url);
            remoteService = new RemoteService(service, param, true, builder.toString(), method);
        } else {
            logger.warn("Remote Service [{}] does not exist!", service.getName());
            // A missing service still yields an object, with exist false and no url or method, so
            // invoke later returns a 404-coded result instead of a null reaching the caller.
            remoteService = new RemoteService(service, false);
        }
        return remoteService;
    }

    @Override
    public RemoteService safeBuild(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params, HttpServletRequest request) {
        // Nothing is signed when the service is not found, and the unsigned result of build is
        // returned as is.
        RemoteService remoteService = build(service, url, method, headers, params);
        if (remoteService.isExist()) {
            // getSession() creates a session when none exists, and in that case both keys read
            // below are null.
            HttpSession session = request.getSession();
            //获取参数
            // a copy, so the caller's map is neither changed nor carries sign fields into the next call
            params = null == params ? new HashMap<>(10) : new HashMap<>(params);
            // The original parameters are serialized into one string and signed as the single
            // "params" entry, not as separate fields.
            String param = Maps.mapToString(params);
            String apiKey = (String) session.getAttribute("apiKey");
            String secKey = (String) session.getAttribute("secKey");
            Long timestamp = Calendar.getInstance().getTimeInMillis();
            String endpoint = IpTool.getIP(request);
            Map<String, Object> raw = Maps.simpleMap("params", param);
            raw.put("apiKey", apiKey);
            raw.put("secKey", secKey);
            raw.put("timestamp", timestamp);
            raw.put("endpoint", endpoint);
            // secKey takes part in the sign but is not sent, and params is dropped because the
            // fields themselves are merged in below. If wrapping fails, the parameters set by
            // build stay without any sign fields.
            Result wrapResult = securityWrapper.wrap(raw);
            if (wrapResult.isSuccess()) {
                raw.remove("secKey");
                raw.remove("params");
                raw.put("sign", wrapResult.getMessage());
                // raw now holds apiKey, timestamp, endpoint and sign, and putAll overwrites any
                // caller parameter that has one of these names.
                params.putAll(raw);
                remoteService.setParam(new ServiceParam(params, headers));
            }
        }
        return remoteService;
    }

    @Override
    public Result exist(Service service) {
        Result serviceResult = serviceCenter.findService(service);
        // Rebuilds the Result from success and message, so on success the caller receives the host
        // address.
        return new Result(serviceResult.isSuccess(), serviceResult.getMessage());
    }

    @Override
    public List<RemoteService> buildAll(Service service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params) {
        List<RemoteService> remoteServices = new ArrayList<>();
        List<String> serviceList = serviceCenter.findServices(service);
        // When Lists.allNull reports the list as unusable, an empty list is returned and no
        // RemoteService is made.
        if (Lists.allNull(serviceList)) {
            logger.warn("RemoteService \t【{}】 does not exist!", service.getName());
            return remoteServices;
        }
        ServiceParam param = new ServiceParam(params, headers);
        StringBuilder builder = null;
        for (String serviceUrl : serviceList) {
            builder = new StringBuilder();
            builder.append("http://").append(serviceUrl).append(url);
            RemoteService remoteService = new RemoteService(service, param, true, builder.toString(), method);
            remoteServices.add(remoteService);
        }
        return remoteServices;
    }

    @Override
    public RemoteService build(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params) {
        return build(Service.create(service), url, method, headers, params);
    }

    @Override
    public List<RemoteService> buildAll(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params) {
        return buildAll(Service.create(service), url, method, headers, params);
    }

    @Override
    public RemoteService safeBuild(SeltetixService service, String url, SeltetixMethod method, Map<String, Object> headers, Map<String, Object> params, HttpServletRequest request) {
        return safeBuild(Service.create(service), url, method, headers, params, request);
    }

    @Override
    public Result exist(SeltetixService service) {
        return exist(Service.create(service));
    }
}
