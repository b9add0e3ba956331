/*
 * Signs a parameter map. If WrapTool accepts the map, it is flattened to a string, stripped of
 * whitespace and passed to the encryptor, and any non-empty output becomes the message of a
 * successful Result. Every other outcome, exceptions included, gives a failed Result instead of
 * throwing.
 */
package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.encrypt.Encryptor;
import com.seltetix.msre.common.encrypt.SHAEncryptor;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.starter.utils.WrapTool;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("securityWrapper")
public class HttpWrapper implements SecurityWrapper {

    private Encryptor encryptor = new SHAEncryptor();

    @Override
    public Result wrap(Map<String, Object> raw) {
        Result result = null;
        if (WrapTool.isWrapBean(raw)) {//有必要的字段，才进行处理
            String rawData = WrapTool.mapToString(raw);
            String sign = null;
            try {
                // trimAllWhitespace also removes whitespace inside values, so two maps that differ
                // only by spaces get the same sign.
                sign = encryptor.encrypt(StringUtils.trimAllWhitespace(rawData), null);
                if (StringUtils.hasText(sign)) {
                    result = new Result(true, sign);
                } else {
                    result = new Result(false, "Wrap Param Error!");
                }
            } catch (Exception e) {
                result = new Result(false, "Wrap Param Error!");
            }
        }
        else {
            result = new Result(false,"Param Format ERROR!");
        }
        return result;
    }
}
