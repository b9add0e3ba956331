/*
 * Spring bean named emailConfig that reads its SMTP settings from the email.* properties. An unset
 * host defaults to localhost and the sender, account and password default to empty strings, so the
 * bean starts even with no mail settings.
 */
package com.seltetix.msre.starter.mail;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("emailConfig")
public class EmailConfig {

    @Value("${email.host:localhost}")
    private String emailHost;   // SMTP 主机
    @Value("${email.from:}")
    private String emailFrom;   // 发件人
    @Value("${email.account:}")
    private String account;     // 登录账号
    @Value("${email.password:}")
    private String password;    // 登录密码

    public String getEmailHost() {
        return emailHost;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
