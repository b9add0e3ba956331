/*
 * Runs the ZooKeeper connector and service registry of a guardian context against the shared test
 * server. One test walks node creation, reading and removal, ending on a destroyed connector. One
 * checks that the digest ACL shuts out a client without credentials. One registers and then
 * removes a peer, waiting each time for discovery to follow. The last checks the enpoll, sticky
 * and random scheduling strategies on schedulers built around an unstarted connector.
 */
package com.seltetix.msre.guardian;

import static com.seltetix.msre.guardian.GuardianTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.guardian.client.RegistryProperties;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;
import com.seltetix.msre.guardian.core.CurrentService;
import com.seltetix.msre.guardian.core.Service;
import com.seltetix.msre.guardian.core.ServiceRegistry;
import com.seltetix.msre.guardian.core.ServiceScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.retry.RetryOneTime;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class RegistryTest {

    static AnnotationConfigApplicationContext context;

    static ZooKeeperConnector connector;

    static ServiceRegistry registry;

    @BeforeAll
    static void start() throws Exception {
        // Registers as registry-test on 18081, the address the discovery test expects back for its
        // own service.
        context = GuardianTestSupport.start("registry-test", 18081);
        connector = context.getBean(ZooKeeperConnector.class);
        registry = context.getBean(ServiceRegistry.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void connectorCreatesReadsAndRemovesNodes() throws Exception {
        // A subtree of this test's own, removed recursively before the test ends.
        String base = "/seltetix/test/g1";
        connector.createIfAbsent(base + "/a", "one", CreateMode.PERSISTENT);
        assertEquals("one", connector.getData(base + "/a"));
        connector.createIfAbsent(base + "/a", "two", CreateMode.PERSISTENT);
        connector.createAndSet(base + "/a", " ", CreateMode.PERSISTENT);
        connector.createAndSet(base + "/b", null, CreateMode.PERSISTENT);

        assertArrayEquals("two".getBytes(), connector.getByteData(base + "/a"));
        // A node created with null data reads back as an empty string, not null.
        assertEquals("", connector.getData(base + "/b"));
        List<String> children = new ArrayList<>(connector.getChildren(base));
        Collections.sort(children);
        assertEquals(Arrays.asList("a", "b"), children);
        // Non-recursive removal of a node that still has children reports failure; recursive
        // removal succeeds.
        assertTrue(connector.removeIfExist(base, false).isFailed());
        assertTrue(connector.removeIfExist(base, true).isSuccess());
        assertTrue(connector.absent(base + "/a"));
        // A missing node reads as null and its children as an empty list, instead of an exception.
        assertNull(connector.getData(base + "/a"));
        assertTrue(connector.getChildren(base).isEmpty());
        // Removing a path that is already gone still reports success.
        assertTrue(connector.removeIfExist(base, true).isSuccess());

        // a check that fails is no answer that the node is absent
        ZooKeeperConnector closed = new ZooKeeperConnector(context.getBean(RegistryProperties.class),
                context.getBean(ACLProvider.class));
        // Built from the context's own properties and ACL provider, started and then destroyed, so
        // every later call meets a closed client.
        closed.afterPropertiesSet();
        closed.destroy();
        assertThrows(IllegalStateException.class, () -> closed.removeIfExist(base, true));
        assertThrows(IllegalStateException.class, () -> closed.getData(base));
    }

    @Test
    void digestAclRefusesAClientWithoutTheCredentials() throws Exception {
        // The stranger connects with no authentication; the member adds digest credentials made of
        // the seltetix user and the test password.
        try (CuratorFramework stranger = CuratorFrameworkFactory.newClient(GuardianTestSupport.zookeeper(),
                new RetryOneTime(100));
             CuratorFramework member = CuratorFrameworkFactory.builder().connectString(GuardianTestSupport.zookeeper())
                     .retryPolicy(new RetryOneTime(100))
                     .authorization("digest", ("seltetix:" + GuardianTestSupport.ZK_PASSWORD).getBytes()).build()) {
            stranger.start();
            member.start();
            // The stranger is refused both reading and creating under /seltetix/service.
            assertThrows(KeeperException.NoAuthException.class, () -> stranger.getData().forPath("/seltetix/service"));
            assertThrows(KeeperException.NoAuthException.class,
                    () -> stranger.create().forPath("/seltetix/service/intruder"));
            // The member can list the service node and sees this context's own registration.
            assertTrue(member.getChildren().forPath("/seltetix/service").contains("registry-test"));
        }
    }

    @Test
    void discoveryFollowsInstancesAndTheirTokens() throws Exception {
        CurrentService current = context.getBean(CurrentService.class);
        assertEquals("127.0.0.1:18081", registry.getService(Service.create("registry-test")));
        // The context's own token appears only after the registry has read the instance data, so
        // the test waits for it.
        await("own token", () -> registry.verifyToken(current.getToken()));

        Service peer = Service.create("peer", "127.0.0.1", "9001");
        // The instance data is JSON carrying a token, which verifyToken is expected to find once
        // the listing catches up.
        assertTrue(registry.register(peer, peer.getInstance(), "{\"token\":\"peer-token\"}").isSuccess());
        await("peer listed", () -> registry.getServices(Service.create("peer")).contains("127.0.0.1:9001"));
        assertEquals("127.0.0.1:9001", registry.getService(Service.create("peer")));
        await("peer token", () -> registry.verifyToken("peer-token"));
        // Kept from before the removal, to check afterwards that a list already handed out is not
        // changed.
        List<String> listed = registry.getServices(Service.create("peer"));

        // Deletes the instance node directly, as happens when an instance vanishes, rather than
        // going through the registry.
        connector.removeIfExist("/seltetix/service/peer/127.0.0.1:9001", false);
        await("peer gone", () -> registry.getServices(Service.create("peer")).isEmpty());
        // a list already handed out is not changed under its reader
        assertEquals(Collections.singletonList("127.0.0.1:9001"), listed);
        // The token leaves with its instance, so verification starts failing again.
        await("peer token gone", () -> !registry.verifyToken("peer-token"));
        assertNull(registry.getService(Service.create("peer")));
        assertNull(registry.getService(Service.create("nobody")));
        assertTrue(registry.getServices(SeltetixService.WORKER).isEmpty());
        // Instance data of "a/b" is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> registry.register(peer, peer.getInstance(), "a/b"));
    }

    /**
     * Strategy is the only property set, and the connector gets a null ACL provider and is never
     * started; schedule works only on the list passed in.
     */
    private static ServiceScheduler scheduler(String strategy) {
        RegistryProperties properties = new RegistryProperties();
        properties.setStrategy(strategy);
        return new ServiceScheduler(new ZooKeeperConnector(properties, null));
    }

    @Test
    void schedulingStrategies() {
        List<String> services = new ArrayList<>(Arrays.asList("a:1", "b:2", "c:3"));
        ServiceScheduler enpoll = scheduler("enpoll");
        List<String> turns = new ArrayList<>();
        // enpoll takes turns in list order and wraps: four calls over three entries give a:1, b:2,
        // c:3, a:1.
        for (int i = 0; i < 4; i++) {
            turns.add(enpoll.schedule(services).getData());
        }
        assertEquals(Arrays.asList("a:1", "b:2", "c:3", "a:1"), turns);

        // sticky keeps returning its first choice; once that entry is removed it picks another
        // from the list and sticks to that one.
        ServiceScheduler sticky = scheduler("sticky");
        String chosen = sticky.schedule(services).getData();
        assertEquals(chosen, sticky.schedule(services).getData());
        services.remove(chosen);
        String next = sticky.schedule(services).getData();
        assertTrue(services.contains(next));
        assertEquals(next, sticky.schedule(services).getData());

        assertTrue(services.contains(scheduler("random").schedule(services).getData()));
        // An empty list gives an unsuccessful result instead of an exception.
        assertFalse(scheduler("random").schedule(Collections.emptyList()).isSuccess());
    }
}
