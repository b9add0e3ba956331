/*
 * Sends HTML email through a Spring JavaMailSenderImpl that is built from EmailConfig host,
 * account and password once Spring has injected the config. send builds a multipart UTF-8 MIME
 * message, wraps the content in an HTML body and reports the outcome as a Result instead of
 * throwing.
 */
package com.seltetix.msre.starter.mail;

import com.seltetix.msre.common.model.Result;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

/**
 * EmailSender
 *
 */
@Component("emailSender")
public class EmailSender implements InitializingBean {

    private static Logger logger = LoggerFactory.getLogger(EmailSender.class);

    @Autowired
    private EmailConfig config;

    private JavaMailSenderImpl sender;

    /**
     * Returns success, or failure carrying the exception's localized message for mail and
     * messaging errors; any other runtime exception still propagates.
     */
    public Result send(String subject, String receiver, String mailContent) {
        Result result = null;
        MimeMessage mailMessage = sender.createMimeMessage();
        try {
            // true makes the message multipart, and "utf-8" sets the encoding for subject and
            // text.
            MimeMessageHelper messageHelper = new MimeMessageHelper(mailMessage, true, "utf-8");
            messageHelper.setTo(receiver);
            messageHelper.setFrom(config.getEmailFrom());
            messageHelper.setSubject(subject);
            // The true flag sends the text as HTML, so mailContent is inserted as markup without
            // escaping.
            messageHelper.setText("<html><head></head><body>" + mailContent + "</h1></body></html>", true);
            sender.send(mailMessage);
            result = new Result(true, "Email send success!");
        } catch (MailException e) {
            logger.error("Email send exception: {}", e);
            result = new Result(false, e.getLocalizedMessage());
        } catch (MessagingException e) {
            logger.error("Email sender MessagingException: {}", e);
            result = new Result(false, e.getLocalizedMessage());
        }
        return result;
    }


    /**
     * Runs after config is injected; send depends on the sender built here, so it cannot be used
     * before this step.
     */
    @Override
    public void afterPropertiesSet() throws Exception {

        sender = new JavaMailSenderImpl();

        sender.setHost(config.getEmailHost());
        sender.setUsername(config.getAccount());
        sender.setPassword(config.getPassword());
    }
}
