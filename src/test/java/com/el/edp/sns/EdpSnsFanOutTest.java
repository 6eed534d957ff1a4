package com.el.edp.sns;

import static com.el.edp.sns.api.java.EdpSnsInboxType.INBOX_WARN;
import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpApplication;
import com.el.edp.sns.api.java.EdpSnsInboxPusher;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.TestPropertySource;

/**
 * Two nodes (this context, node1, and a second one, node2) on one Redis with app.scaled=true.
 */
@TestPropertySource(properties = "app.scaled=true")
public class EdpSnsFanOutTest extends EdpSnsTests {

    @Autowired
    private EdpSnsInboxPusher pusher;

    @Test
    public void pushReachesTheSessionsOfItsUsersOnEveryNodeOnce() throws Exception {
        // left open, like the test's own contexts, for its shutdown hook to close at JVM exit: closing it
        // now would close cache2k's JVM-wide default manager that the near caches of all contexts share
        final ConfigurableApplicationContext node2 = new SpringApplicationBuilder(EdpApplication.class)
            .profiles("test").run("--server.port=0", "--spring.jmx.enabled=false", "--app.scaled=true",
                "--app.node-id=node2");
        // node2 was started with port 0, so its actual port is read back from its environment.
        final int port2 = node2.getEnvironment().getProperty("local.server.port", Integer.class);
        final long id = newUser("fan-out");
        final HttpHeaders session = sessionOf(id);
        // One session, connected to each node, so both nodes hold a socket for the same user.
        final Client here = connect(session), there = connect(port2, session);
        final String mine = unique("mine"), others = unique("others");

        // A push on node1 has to reach the session held by node2 as well.
        pusher.push(payload(INBOX_WARN, mine, id));
        assertThat(here.next()).contains(mine);
        assertThat(there.next()).contains(mine);

        // This goes to user 1 only; the following push to this user must be the next message on
        // both clients.
        node2.getBean(EdpSnsInboxPusher.class).push(payload(INBOX_WARN, others, 1L));
        pusher.push(payload(INBOX_WARN, unique("last"), id));
        // Neither an earlier push delivered twice nor the push for user 1 may arrive before the
        // last one.
        assertThat(here.next()).doesNotContain(mine).doesNotContain(others);
        assertThat(there.next()).doesNotContain(mine).doesNotContain(others);
        here.session.close();
        there.session.close();
    }
}
