/*
 * Starts one in-process ZooKeeper server on first use and shares it with every test in the JVM,
 * then builds Spring contexts that component-scan the guardian package the way a caller's
 * application would. settings builds the property map, and start(Map, ...) puts that map ahead of
 * the environment's other sources, registers the scan plus any extra configurations, and
 * refreshes. Every settings call points at the same server, so contexts from different test
 * classes share one registry. await polls a condition, because the registry updates listings and
 * tokens asynchronously.
 */
package com.seltetix.msre.guardian;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.encrypt.AESEncrptor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.curator.test.TestingServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;

/**
 * A real ZooKeeper server in the test JVM, and Spring contexts that scan the guardian as a caller's would.
 */
public class GuardianTestSupport {

    /**
     * The plain registry password: settings stores it only in its AES form, and tests that connect
     * to ZooKeeper directly build digest credentials from it.
     */
    public static final String ZK_PASSWORD = "zk-secret";

    /**
     * Set by the first zookeeper() call and never stopped here, so the server lives as long as the
     * JVM.
     */
    private static TestingServer server;

    @Configuration
    @ComponentScan("com.seltetix.msre.guardian")
    static class Scan {
    }

    /**
     * synchronized so two callers cannot both see null and start two servers; TestingServer(true)
     * starts the server at once.
     */
    public static synchronized String zookeeper() throws Exception {
        if (null == server) {
            server = new TestingServer(true);
        }
        return server.getConnectString();
    }

    /**
     * Settings as a deployment gives them: the registry password in its AES form, under the key of
     * RegistryProperties.
     */
    public static Map<String, Object> settings(String serviceName, int port) throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("zk.server.url", zookeeper());
        settings.put("zk.server.password", new AESEncrptor().encrypt(ZK_PASSWORD, "PLACEHOLDER_KEY!"));
        settings.put("store.password", "store2secret");
        settings.put("service.name", serviceName);
        settings.put("service.host", "127.0.0.1");
        settings.put("server.port", String.valueOf(port));
        return settings;
    }

    public static AnnotationConfigApplicationContext start(Map<String, Object> settings, Class<?>... configs) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst makes these values win over any other property source the environment already
        // holds.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
        // The guardian scan is always registered, and the extra configurations come after it, all
        // before refresh creates the beans.
        context.register(Scan.class);
        for (Class<?> config : configs) {
            context.register(config);
        }
        context.refresh();
        return context;
    }

    public static AnnotationConfigApplicationContext start(String serviceName, int port) throws Exception {
        return start(settings(serviceName, port));
    }

    /**
     * Checks the condition before the deadline, so a condition that already holds returns without
     * sleeping; otherwise it polls every 50 ms and fails the test once 10 seconds pass.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting: " + what);
            Thread.sleep(50);
        }
    }
}
