/*
 * Checks the starter against live services: the shared ZooKeeper server, an EchoServer registered
 * as service echo, and a GreenMail SMTP server. A single context scans both the guardian and the
 * starter packages, with mail settings added to the guardian's. Setup waits until the service
 * center can find echo, because discovery updates asynchronously. The tests then cover discovery,
 * remote calls for each HTTP method, the 404 path for absent services, one remote service per
 * instance, parameter signing, the distributed lock and mail delivery.
 */
package com.seltetix.msre.starter;

import static com.seltetix.msre.guardian.GuardianTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.seltetix.msre.common.enums.PostDataFormat;
import com.seltetix.msre.common.enums.SeltetixMethod;
import com.seltetix.msre.common.model.SeltetixResult;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.guardian.GuardianTestSupport;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;
import com.seltetix.msre.guardian.core.Service;
import com.seltetix.msre.guardian.core.ServiceRegistry;
import com.seltetix.msre.starter.http.core.HttpWrapper;
import com.seltetix.msre.starter.http.core.ServiceCenter;
import com.seltetix.msre.starter.http.core.ServiceFactory;
import com.seltetix.msre.starter.http.model.RemoteService;
import com.seltetix.msre.starter.lock.DistributedLock;
import com.seltetix.msre.starter.lock.LockFactory;
import com.seltetix.msre.starter.mail.EmailSender;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;

class StarterTest {

    /**
     * Added to the guardian scan so the starter's own beans join the same context.
     */
    @Configuration
    @ComponentScan("com.seltetix.msre.starter")
    static class Scan {
    }

    static final Service ECHO = Service.create("echo");

    static EchoServer echo;

    static GreenMail smtp;

    static AnnotationConfigApplicationContext context;

    static ServiceFactory factory;

    static String address;

    @BeforeAll
    static void start() throws Exception {
        echo = new EchoServer();
        // GreenMail listens on port 25 because the settings below give only the mail host.
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        Map<String, Object> settings = GuardianTestSupport.settings("starter-test", 18090);
        settings.put("email.host", "127.0.0.1");
        settings.put("email.from", "service@example.test");
        context = GuardianTestSupport.start(settings, Scan.class);
        factory = context.getBean(ServiceFactory.class);
        address = "127.0.0.1:" + echo.port();
        Service instance = Service.create("echo", "127.0.0.1", String.valueOf(echo.port()));
        // Registers the echo server as an instance of echo, with a token in its data, as a running
        // service would register itself.
        context.getBean(ServiceRegistry.class).register(instance, instance.getInstance(), "{\"token\":\"echo\"}");
        await("echo listed", () -> context.getBean(ServiceCenter.class).findService(ECHO).isSuccess());
    }

    @AfterAll
    static void stop() {
        context.close();
        smtp.stop();
        echo.close();
    }

    /**
     * Fails the test with the result's own message when the call did not succeed, then takes the
     * echoed fields from the data.
     */
    private static JSONObject echoed(SeltetixResult result) {
        assertTrue(result.isSuccess(), result.getMessage());
        return (JSONObject) result.getData();
    }

    @Test
    void findsTheRegisteredInstance() {
        ServiceCenter center = context.getBean(ServiceCenter.class);
        // findService reports the chosen instance address in its message.
        assertEquals(address, center.findService(ECHO).getMessage());
        assertEquals(Arrays.asList(address), center.findServices(ECHO));
        assertFalse(center.findService(Service.create("absent")).isSuccess());
    }

    @Test
    void remoteCallsReachTheServerForEachMethod() {
        Map<String, Object> headers = Maps.simpleMap("X-Test", "hv");
        // GET, DELETE and TRACE are expected to send their parameters in the query string, here
        // a=1.
        for (SeltetixMethod method : new SeltetixMethod[]{SeltetixMethod.GET, SeltetixMethod.DELETE, SeltetixMethod.TRACE}) {
            JSONObject data = echoed(factory.build(ECHO, "/echo", method, headers, Maps.simpleMap("a", "1")).invoke());
            assertEquals(method.name(), data.getString("method"));
            assertEquals("/echo", data.getString("path"));
            assertEquals("a=1", data.getString("query"));
            assertEquals("hv", data.getString("header"));
        }
        // POST, PUT and PATCH are expected to send their parameters as a form body, here b=2.
        for (SeltetixMethod method : new SeltetixMethod[]{SeltetixMethod.POST, SeltetixMethod.PUT, SeltetixMethod.PATCH}) {
            JSONObject data = echoed(factory.build(ECHO, "/echo", method, headers, Maps.simpleMap("b", "2")).invoke());
            assertEquals(method.name(), data.getString("method"));
            assertEquals("b=2", data.getString("body"));
            assertEquals("hv", data.getString("header"));
        }
        RemoteService noParam = factory.build(ECHO, "/echo", SeltetixMethod.GET, null, null);
        // A null parameter holder must not stop the call from being sent.
        noParam.setParam(null);
        assertEquals("GET", echoed(noParam.invoke()).getString("method"));
        RemoteService json = factory.build(ECHO, "/echo", SeltetixMethod.POST, null, Maps.simpleMap("c", 3));
        // With the JSON format, the POST body is a JSON object, so c comes back as the number 3.
        json.setDataFormat(PostDataFormat.JSON);
        assertEquals(3, JSONObject.parseObject(echoed(json.invoke()).getString("body")).getIntValue("c"));
    }

    @Test
    void aMissingServiceAnswers404WithoutACall() {
        Service absent = Service.create("absent");
        assertFalse(factory.exist(absent).isSuccess());
        assertTrue(factory.exist(ECHO).isSuccess());
        // Building for a service with no instance still yields a remote service, and invoking it
        // fails with code 404 without sending a request.
        SeltetixResult result = factory.build(absent, "/echo", SeltetixMethod.GET, null, null).invoke();
        assertFalse(result.isSuccess());
        assertEquals("404", result.getCode());
        assertTrue(factory.buildAll(absent, "/echo", SeltetixMethod.GET, null, null).isEmpty());
    }

    @Test
    void buildAllGivesOneServicePerInstance() throws Exception {
        // A second instance at the same port under the name localhost, so both entries reach the
        // one echo server.
        Service second = Service.create("echo", "localhost", String.valueOf(echo.port()));
        ServiceRegistry registry = context.getBean(ServiceRegistry.class);
        registry.register(second, second.getInstance(), "{}");
        await("second listed", () -> registry.getServices(ECHO).size() == 2);

        List<RemoteService> services = factory.buildAll(ECHO, "/echo", SeltetixMethod.GET, null, null);
        assertEquals(2, services.size());
        for (RemoteService service : services) {
            assertEquals("GET", echoed(service.invoke()).getString("method"));
        }
        context.getBean(ZooKeeperConnector.class)
                .removeIfExist("/seltetix/service/echo/" + second.getInstance(), false);
        await("second gone", () -> registry.getServices(ECHO).size() == 1);
    }

    @Test
    void safeBuildSignsTheParameters() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The session supplies the API and secret keys that safeBuild signs with.
        request.getSession().setAttribute("apiKey", "api-1");
        request.getSession().setAttribute("secKey", "sec-1");
        request.addHeader("X-Forwarded-For", "127.0.0.9, 127.0.0.1");
        Map<String, Object> params = new HashMap<>(Maps.simpleMap("a", "1"));

        RemoteService service = factory.safeBuild(ECHO, "/echo", SeltetixMethod.GET, null, params, request);
        Map<String, Object> sent = service.getParam().getParams();
        assertEquals("1", sent.get("a"));
        assertEquals("api-1", sent.get("apiKey"));
        assertEquals("127.0.0.9", sent.get("endpoint"));
        // The secret key and the parameter string go only into the signature, never into the
        // parameters that are sent.
        assertFalse(sent.containsKey("secKey") || sent.containsKey("params"));
        // Rebuilds the signed map by hand: the original parameters flattened by Maps.mapToString,
        // both keys, the timestamp safeBuild chose and the forwarded address, so its signature
        // must match the one that was sent.
        Map<String, Object> raw = Maps.simpleMap("params", Maps.mapToString(Maps.simpleMap("a", "1")));
        raw.put("apiKey", "api-1");
        raw.put("secKey", "sec-1");
        raw.put("timestamp", sent.get("timestamp"));
        raw.put("endpoint", "127.0.0.9");
        assertEquals(new HttpWrapper().wrap(raw).getMessage(), sent.get("sign"));
        // For GET the signature travels in the query string.
        assertTrue(echoed(service.invoke()).getString("query").contains("sign=" + sent.get("sign")));

        // For an absent service safeBuild marks the result as not existing and sends no
        // parameters.
        RemoteService absent = factory.safeBuild(Service.create("absent"), "/e", SeltetixMethod.GET, null, null, request);
        assertFalse(absent.isExist());
        assertNull(absent.getParam().getParams());
    }

    @Test
    void aLockKeepsASecondHolderOutUntilReleased() throws Exception {
        LockFactory locks = context.getBean(LockFactory.class);
        DistributedLock first = locks.getLock("job");
        // Two handles on the same lock name, standing in for two holders competing for it.
        DistributedLock second = locks.getLock("job");

        assertTrue(first.acquire());
        // While the first handle holds the lock, the second gives up after 200 ms.
        assertFalse(second.acquire(200, TimeUnit.MILLISECONDS));
        first.release();
        assertTrue(second.acquire());
        second.release();
    }

    @Test
    void sendsAnHtmlMailAndReportsARefusedDelivery() throws Exception {
        EmailSender sender = context.getBean(EmailSender.class);

        assertTrue(sender.send("Greeting", "someone@example.test", "<h1>Hello").isSuccess());
        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals("Greeting", received.getSubject());
        assertEquals("service@example.test", received.getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(received).contains("<h1>Hello"));
        // With the SMTP server stopped, send must report failure; finally restarts it so the
        // smtp.stop() in teardown still has a running server to stop.
        smtp.stop();
        try {
            assertTrue(sender.send("Greeting", "someone@example.test", "again").isFailed());
        } finally {
            smtp.start();
        }
    }
}
