/*
 * Integration tests for `CurrentService` and `Heartbeat` against a live ZooKeeper, where each
 * context is started by `GuardianTestSupport` with a service name and port. One shared context
 * serves most tests, and the others start their own so that a second instance can register, lead
 * or stop without disturbing it. The checks read ZooKeeper through the connector: the ephemeral
 * registration node and its token, re-registration by the heartbeat, leadership within one service
 * name, the stored node count, and the per-caller and per-second call counters.
 */
package com.seltetix.msre.guardian;

import static com.seltetix.msre.guardian.GuardianTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.enums.SeltetixService;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;
import com.seltetix.msre.guardian.core.CurrentService;
import com.seltetix.msre.guardian.core.Heartbeat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.leader.LeaderLatchListener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CurrentServiceTest {

    /**
     * Shared by all tests; built once in `start` and closed in `stop`.
     */
    static AnnotationConfigApplicationContext context;

    static CurrentService current;

    static ZooKeeperConnector connector;

    @BeforeAll
    static void start() throws Exception {
        context = GuardianTestSupport.start("current-test", 18082);
        current = context.getBean(CurrentService.class);
        connector = context.getBean(ZooKeeperConnector.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void registersThisInstanceAndTheHeartbeatRegistersItAgain() throws Exception {
        // The path joins the service name and the host:port that the shared context was started
        // with.
        String path = "/seltetix/service/current-test/127.0.0.1:18082";

        JSONObject status = JSONObject.parseObject(connector.getData(path));
        assertEquals(current.getToken(), status.getString("token"));
        // A non-zero ephemeral owner means the node lasts only as long as this client's session.
        assertNotEquals(0L, connector.getClient().checkExists().forPath(path).getEphemeralOwner());
        // Removing the node by hand must be undone by the heartbeat; `await` polls until the node
        // reappears.
        connector.removeIfExist(path, false);
        await("registered again", () -> connector.exist(path));
    }

    @Test
    void theHeartbeatStopsWhenInterruptedOrWhenItsServiceStops() throws Exception {
        // Interrupting the thread must end its loop; `join` waits up to five seconds before the
        // check.
        Heartbeat interrupted = new Heartbeat(current, true);
        interrupted.start();
        interrupted.interrupt();
        interrupted.join(5000);
        assertFalse(interrupted.isAlive());

        Heartbeat stopped;
        // Closing the other context stops its service, and the heartbeat bound to that service
        // must then exit by itself.
        try (AnnotationConfigApplicationContext other = GuardianTestSupport.start("stop-test", 18086)) {
            stopped = new Heartbeat(other.getBean(CurrentService.class), true);
            stopped.start();
        }
        stopped.join(5000);
        assertFalse(stopped.isAlive());
    }

    @Test
    void delayedStartWaitsForTheServiceName() throws Exception {
        try (AnnotationConfigApplicationContext delayed = GuardianTestSupport.start("seltetix", 18083)) {
            CurrentService waiting = delayed.getBean(CurrentService.class);
            String token = waiting.getToken();
            // After 300 ms there is still no node under the `seltetix` name, so registration is
            // held back.
            Thread.sleep(300);
            assertFalse(connector.exist("/seltetix/service/seltetix/127.0.0.1:18083"));
            // no leader while the name is missing, and no second start
            assertFalse(waiting.isLeader());
            assertEquals(token, waiting.getToken());

            // Giving a real name completes the delayed start: the instance registers under
            // `worker` and, as the only worker in this context, becomes its leader.
            waiting.setService(SeltetixService.WORKER);
            await("registered as worker", () -> connector.exist("/seltetix/service/worker/127.0.0.1:18083"));
            await("leads the workers", waiting::isLeader);
        }
    }

    @Test
    void leadershipPassesToTheNextInstance() throws Exception {
        // Counted down by the follower's listener once leadership reaches it.
        CountDownLatch elected = new CountDownLatch(1);
        AnnotationConfigApplicationContext first = GuardianTestSupport.start("leader-test", 18084);
        try (AnnotationConfigApplicationContext second = GuardianTestSupport.start("leader-test", 18085)) {
            CurrentService follower = second.getBean(CurrentService.class);
            try {
                // The first instance must already lead before the listener is added, so a
                // countdown can only come from a handover.
                await("first leads", first.getBean(CurrentService.class)::isLeader);
                assertFalse(follower.isLeader());
                follower.addListener(new LeaderLatchListener() {
                    public void isLeader() {
                        elected.countDown();
                    }

                    public void notLeader() {
                    }
                });
            } finally {
                // Closing in `finally` gives up leadership even if an assertion above fails, and
                // the follower then has ten seconds to take over.
                first.close();
            }
            assertTrue(elected.await(10, TimeUnit.SECONDS));
            assertTrue(follower.isLeader());
        }
    }

    @Test
    void nodeCountIsStoredEncrypted() throws Exception {
        String path = "/seltetix/license/node/current";
        // Text stored without the digit 5 shows that the count is not written in the clear. A
        // negative count reads back as 0, as does plain text written over the node.
        assertTrue(current.setCurrentNode(5));
        assertEquals(5, current.getCurrentNode());
        assertFalse(connector.getData(path).contains("5"));
        current.setCurrentNode(-3);
        assertEquals(0, current.getCurrentNode());
        connector.setData(path, "not encrypted".getBytes());
        assertEquals(0, current.getCurrentNode());
    }

    @Test
    void callsAreCountedPerCallerAndPerSecond() throws Exception {
        // Two calls from `caller` and one from `other` give counts of 2 and 1. TPS must rise above
        // 0 for the current second and return to 0 once a second passes with no calls.
        current.invokeCount("caller");
        current.invokeCount("caller");
        current.invokeCount("other");

        assertEquals(2L, current.getInvokeCounter().get("caller"));
        assertEquals(1L, current.getInvokeCounter().get("other"));
        await("a second's calls", () -> current.getTps() > 0);
        await("the next second", () -> current.getTps() == 0);
    }
}
