/*
 * Checks that the near caches of two application contexts in one JVM stay in step. The test's own
 * context is one node, and a second context is built from the same application class with another
 * node id, started once before all tests and closed after them. Each test takes a cache under a
 * fresh nanoTime-suffixed name from both cache managers, so entries from other tests cannot
 * interfere. It then writes or evicts on one node and polls the other node until the key is gone.
 */
package com.el.edp.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.app.EdpApplication;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.TestPropertySource;

/**
 * Two scaled nodes against the same Redis: this test's context is node-a, a second application
 * context is node-b. Their near caches stay coherent over the topic edp:cache:change.
 */
@TestPropertySource(properties = {"app.scaled=true", "app.node-id=node-a"})
public class EdpNearCacheCoherenceTest extends EdpAppTests {

    // Static because JUnit's class-level hooks are static; every test in the class shares this one
    // second node.
    private static ConfigurableApplicationContext nodeB;

    @Autowired
    private CacheManager nodeA;

    @BeforeClass
    public static void startNodeB() {
        // server.port=0 makes Spring Boot pick a free port, so the second context does not clash
        // with the first one's server.
        nodeB = new SpringApplicationBuilder(EdpApplication.class).profiles("test")
            .properties("server.port=0", "app.scaled=true", "app.node-id=node-b").run();
    }

    @AfterClass
    public static void stopNodeB() {
        nodeB.close();
    }

    // Polls at most 100 times, 100 ms apart, which is about ten seconds. It then asserts once
    // more, so a timeout fails the test instead of returning quietly.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    private static Cache[] caches(CacheManager nodeA) {
        final String name = "core.coherence." + System.nanoTime();
        return new Cache[] {nodeA.getCache(name), nodeB.getBean(CacheManager.class).getCache(name)};
    }

    @Test
    public void anEntryUpdatedOrEvictedOnOneNodeIsEvictedOnTheOther() throws Exception {
        final Cache[] ab = caches(nodeA);
        ab[0].put("k", "a1");
        ab[1].put("k", "b1");

        // Overwriting the key on node-a must evict node-b's copy, not replace it with a2.
        ab[0].put("k", "a2");
        await(() -> ab[1].get("k") == null);
        // neither node-a's own change nor node-b's eviction comes back to node-a
        Thread.sleep(1000);
        // The wrapper is null when the key is absent; the null check turns a lost entry into a
        // failed equality instead of a NullPointerException.
        final Cache.ValueWrapper own = ab[0].get("k");
        assertThat(own == null ? null : own.get()).isEqualTo("a2");

        // Putting and then evicting on node-b must remove node-a's a2, so an eviction alone
        // reaches the other node too.
        ab[1].put("k", "b2");
        ab[1].evict("k");
        await(() -> ab[0].get("k") == null);
    }

    @Test
    public void aCacheClearedThroughTheOpsApiIsClearedOnTheOtherNode() throws Exception {
        final Cache[] ab = caches(nodeA);
        ab[0].put("k", "a1");
        ab[1].put("k", "b1");

        assertThat(rest.exchange("/eds/ops/cam/cache/" + ab[0].getName(), HttpMethod.DELETE, with(admin(), null),
            String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(ab[0].get("k")).isNull();
        await(() -> ab[1].get("k") == null);
    }
}
