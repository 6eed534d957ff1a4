/*
 * Runs against the live application's near and remote cache managers. It reads the IAM and UDC
 * APIs and checks that the near cache holds their entries. It exercises the listing, key, metrics
 * and eviction calls of the ops API on each manager, races two threads creating the same near
 * cache, and checks the hit and miss statistics in the actuator metrics.
 */
package com.el.edp.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.edp.cache.support.EdpNearCacheManager;
import com.el.edp.cache.support.EdpRemoteCacheManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Near and remote caches of the running application: the /eds/ops/cam API and the actuator metrics.
 */
public class EdpCamOpsTest extends EdpAppTests {

    @Autowired
    private CacheManager primary;

    @Autowired
    private EdpNearCacheManager near;

    @Autowired
    private EdpRemoteCacheManager remote;

    private <T> T get(HttpHeaders admin, String url, Class<T> type) {
        return rest.exchange(url, HttpMethod.GET, with(admin, null), type).getBody();
    }

    private void delete(HttpHeaders admin, String url) {
        // The ops delete calls must answer 200, and the assertion sits here so each caller gets
        // it.
        assertThat(rest.exchange(url, HttpMethod.DELETE, with(admin, null), String.class).getStatusCode())
            .isEqualTo(HttpStatus.OK);
    }

    @Test
    public void iamAndCdsCallsAreCachedInTheNearCache() {
        // The primary CacheManager bean must be the near one, so plain @Cacheable use lands in the
        // near cache.
        assertThat(primary).isSameAs(near);
        final HttpHeaders admin = admin();
        assertThat(get(admin, "/eds/api/iam/info", String.class)).contains("\"login\":\"admin\"");
        assertThat(get(admin, "/eds/api/cds/udcs/edp:gender/vals", String.class)).contains("Female");
        assertThat(get(admin, "/eds/ops/cam/caches", List.class)).contains("edp.iam.user.info", "edp.udc");
        assertThat(get(admin, "/eds/ops/cam/caches/edp.iam.user.info/keys", List.class)).contains(1);
        assertThat(get(admin, "/eds/ops/cam/caches/edp.udc/keys", List.class)).contains("edp:gender");
    }

    @Test
    public void twoThreadsAskingForTheSameNewNearCacheBothGetIt() throws Exception {
        final ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (int i = 0; i < 20; i++) {
                // A fresh name each round makes both threads race to create a cache that does not
                // yet exist; 20 rounds raise the chance of overlap.
                final String name = "core.race." + System.nanoTime();
                final CyclicBarrier together = new CyclicBarrier(2);
                final Callable<Cache> get = () -> {
                    // The barrier releases both threads at once, so their getCache calls run
                    // concurrently.
                    together.await();
                    return near.getCache(name);
                };
                final Future<Cache> a = pool.submit(get);
                final Future<Cache> b = pool.submit(get);
                // Both threads must receive the very same instance, not two caches under one name.
                assertThat(a.get()).isSameAs(b.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    /**
     * The five ops calls under the base path of one cache manager.
     */
    private void opsListShowAndEvict(String base, CacheManager manager) {
        // A unique name keeps the listed keys and size down to this call's two puts.
        final String name = "core.cam." + System.nanoTime();
        final Cache cache = manager.getCache(name);
        cache.put("k.1", "v1");
        cache.put("k.2", "v2");
        final HttpHeaders admin = admin();
        assertThat(get(admin, base + "/caches", List.class)).contains(name);
        assertThat(get(admin, base + "/caches/" + name + "/keys", List.class)).containsOnly("k.1", "k.2");
        assertThat(get(admin, base + "/caches/" + name + "/metrics", Map.class)).containsEntry("size", 2);

        // Deletes go under the singular "cache/" path, while reads go under "caches/".
        delete(admin, base + "/cache/" + name + "/keys/k.1");
        assertThat(get(admin, base + "/caches/" + name + "/keys", List.class)).containsOnly("k.2");
        delete(admin, base + "/cache/" + name);
        assertThat(get(admin, base + "/caches/" + name + "/keys", List.class)).isEmpty();
        // Evicting through the API clears the same cache object that was obtained directly.
        assertThat(cache.get("k.2")).isNull();
    }

    @Test
    public void nearCacheOps() {
        opsListShowAndEvict("/eds/ops/cam", near);
    }

    @Test
    public void remoteCacheOps() {
        opsListShowAndEvict("/eds/ops/cam/remote", remote);
    }

    @Test
    public void actuatorMetricsCarryNearAndRemoteCacheStatistics() {
        final String name = "core.metrics." + System.nanoTime();
        for (CacheManager manager : new CacheManager[] {near, remote}) {
            // Each manager gets its own suffix so the two caches report under separate metric
            // prefixes.
            final Cache cache = manager.getCache(name + (manager == near ? ".near" : ".remote"));
            cache.put("k1", "v1");
            cache.put("k2", "v2");
            cache.get("k1");
            // One hit on k1 and one miss on k3 give hit and miss ratios of 0.5 each, while the two
            // puts give puts = 2 and size = 2.
            cache.get("k3");
        }
        final Map<?, ?> metrics = get(admin(), "/metrics", Map.class);
        try {
            for (String prefix : new String[] {"cache." + name + ".near.", "cache." + name + ".remote."}) {
                assertThat(metrics.get(prefix + "puts")).as(prefix).isEqualTo(2);
                assertThat(metrics.get(prefix + "size")).as(prefix).isEqualTo(2);
                assertThat(metrics.get(prefix + "hit.ratio")).as(prefix).isEqualTo(0.5);
                assertThat(metrics.get(prefix + "miss.ratio")).as(prefix).isEqualTo(0.5);
            }
        } finally {
            // The remote entries sit in the shared store outside this JVM, so they are cleared
            // here; the near cache is left alone.
            remote.getCache(name + ".remote").clear();
        }
    }
}
