/*
 * Plain holder of the five values that go into a request signature: the parameter string, API key,
 * secret key, timestamp and endpoint. These are the same five keys StarterTest assembles into the
 * map it hands to HttpWrapper.wrap. The timestamp is a boxed Long, so it may stay null.
 */
package com.seltetix.msre.starter.utils;

/**
 * 需要签名的字段
 */
public class WrapBean {

    private String params;

    private String apiKey;

    private String secKey;

    private Long timestamp;

    private String endpoint;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
