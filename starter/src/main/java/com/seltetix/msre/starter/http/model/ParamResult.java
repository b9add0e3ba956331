/*
 * A Result that also carries a ServiceParam. The one-argument constructor marks it successful with
 * message "success", while the other constructors leave param null.
 */
package com.seltetix.msre.starter.http.model;

import com.seltetix.msre.common.model.Result;

public class ParamResult extends Result {

    private ServiceParam param;

    public ParamResult(ServiceParam param){
        super(true, "success");
        this.param = param;
    }

    public ParamResult(boolean success, String message) {
        super(success, message);
    }

    public ParamResult() {
    }

    public ServiceParam getParam() {
        return param;
    }

    public void setParam(ServiceParam param) {
        this.param = param;
    }
}
