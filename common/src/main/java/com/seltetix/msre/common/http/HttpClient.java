/*
 * Sends HTTP requests with Apache HttpClient and turns every outcome into a Result instead of
 * throwing. GET, DELETE and TRACE go through query, which puts params into the URL. POST, PUT and
 * PATCH go through send, which puts them in the body as form fields or JSON, depending on
 * dataFormat. Both paths end in execute, which adds the headers, applies the one timeout, and
 * opens a new client for each call. The only mutable state is dataFormat, which every later body
 * request on the same instance shares.
 */
package com.seltetix.msre.common.http;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.enums.PostDataFormat;
import com.seltetix.msre.common.model.Result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 调用：成功时结果的 message 为响应体，失败时为错误信息。
 * GET、DELETE、TRACE 的参数放在查询串中，POST、PUT、PATCH 的参数放在请求体中。
 */
public class HttpClient {

    /**
     * The timeout is in milliseconds, as RequestConfig reads it. Under that config, zero means no
     * limit and a negative value means the library default.
     */
    private final int timeout;

    /**
     * Starts as form encoding. setDataFormat changes it for all later POST, PUT and PATCH calls,
     * but never for GET, DELETE or TRACE.
     */
    private PostDataFormat dataFormat = PostDataFormat.FORM_URLENCODED;

    public HttpClient(int timeout) {
        this.timeout = timeout;
    }

    public void setDataFormat(PostDataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }

    public Result get(Map<String, Object> headers, Map<String, Object> params, String url) {
        return query(new HttpGet(), headers, params, url);
    }

    public Result delete(Map<String, Object> headers, Map<String, Object> params, String url) {
        return query(new HttpDelete(), headers, params, url);
    }

    public Result trace(Map<String, Object> headers, Map<String, Object> params, String url) {
        return query(new HttpTrace(), headers, params, url);
    }

    public Result post(Map<String, Object> headers, Map<String, Object> params, String url) {
        return send(new HttpPost(url), headers, params);
    }

    public Result put(Map<String, Object> headers, Map<String, Object> params, String url) {
        return send(new HttpPut(url), headers, params);
    }

    public Result patch(Map<String, Object> headers, Map<String, Object> params, String url) {
        return send(new HttpPatch(url), headers, params);
    }

    private Result query(HttpRequestBase request, Map<String, Object> headers, Map<String, Object> params,
                         String url) {
        try {
            URIBuilder builder = new URIBuilder(url);
            if (null != params) {
                params.forEach((key, value) -> builder.addParameter(key, String.valueOf(value)));
            }
            request.setURI(builder.build());
        } catch (Exception e) {
            // A URI syntax error returns a failed Result carrying the exception message, before
            // any connection is attempted.
            return Result.FAILED(e.getMessage());
        }
        return execute(request, headers);
    }

    private Result send(HttpEntityEnclosingRequestBase request, Map<String, Object> headers,
                        Map<String, Object> params) {
        // JSON mode always sets a body, even when params is null. Form mode with a null map sends
        // no body at all.
        if (PostDataFormat.JSON.equals(dataFormat)) {
            request.setEntity(new StringEntity(JSONObject.toJSONString(params), ContentType.APPLICATION_JSON));
        } else if (null != params) {
            List<NameValuePair> pairs = new ArrayList<>();
            // Values become text through String.valueOf and are form-encoded as UTF-8. A map
            // holding a=1 and b="x y" gives a body such as a=1&b=x+y.
            params.forEach((key, value) -> pairs.add(new BasicNameValuePair(key, String.valueOf(value))));
            request.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        }
        return execute(request, headers);
    }

    private Result execute(HttpRequestBase request, Map<String, Object> headers) {
        if (null != headers) {
            // addHeader appends rather than replaces, so these headers sit alongside any already
            // on the request.
            headers.forEach((key, value) -> request.addHeader(key, String.valueOf(value)));
        }
        // The same value bounds connecting, waiting for socket data, and leasing a connection from
        // the pool.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout).build();
        request.setConfig(config);
        // A default client is built and closed for each request, so no connection is reused
        // between calls.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // A response without an entity yields an empty body. Otherwise the body is read as
            // UTF-8 unless the response declares another charset, and it is read before the status
            // check so failures can include it.
            String body = null == response.getEntity() ? "" :
                    EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Only 2xx counts as success. Status 404 with body "missing" gives the failed message
            // "HTTP 404: missing".
            if (status >= 200 && status < 300) {
                return Result.SUCCESS(body);
            }
            return Result.FAILED("HTTP " + status + ": " + body);
        } catch (Exception e) {
            // Timeouts, connection errors and read failures all become a failed Result holding the
            // exception's message, which may be null.
            return Result.FAILED(e.getMessage());
        }
    }
}
