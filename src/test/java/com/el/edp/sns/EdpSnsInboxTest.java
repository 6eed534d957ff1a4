/*
 * Tests inbox delivery through EdpSnsInboxPusher and the inbox REST API. The base class provides
 * connected clients to receive pushed frames, and MongoTemplate is used to inspect stored
 * messages. A payload with user ids is stored with those ids in tos, while a payload without ids
 * reaches every connected user and is stored with an empty tos. The REST test records unread and
 * total counts before pushing, so its assertions are relative to them. The WeChat test points the
 * service URL at a handler registered on this server at runtime, and restores both the URL and the
 * mapping afterwards.
 */
package com.el.edp.sns;

import static com.el.edp.sns.api.java.EdpSnsInboxType.INBOX_TODO;
import static com.el.edp.sns.api.java.EdpSnsInboxType.INBOX_WARN;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import com.el.edp.sns.api.java.EdpSnsInboxPusher;
import com.el.edp.sns.api.java.EdpSnsWechatPusher;
import com.el.edp.sns.support.wechat.EdpSnsWechatProperties;
import com.el.edp.util.EdpJsonUtil;
import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class EdpSnsInboxTest extends EdpSnsTests {

    @Autowired
    private EdpSnsInboxPusher pusher;

    @Autowired
    private MongoTemplate mongo;

    @Test
    @SuppressWarnings("unchecked")
    public void pushStoresAndSendsToRecipientsOrToEveryone() throws Exception {
        // Two fresh users, each with its own connected client.
        final long to = newUser("sns-to"), other = newUser("sns-other");
        final Client recipient = connect(sessionOf(to)), bystander = connect(sessionOf(other));
        final String todo = unique("todo"), warn = unique("warn");

        pusher.push(payload(INBOX_TODO, todo, to));
        assertThat(recipient.next()).contains(todo);
        final List<DBObject> stored = mongo.find(query(where("subject").is(todo)), DBObject.class, "PS_SNS_INBOX_TODO");
        assertThat(stored).hasSize(1);
        assertThat((List<Object>) stored.get(0).get("tos")).containsExactly(to);

        pusher.push(payload(INBOX_WARN, warn));
        assertThat(bystander.next()).contains(warn);
        assertThat(recipient.next()).contains(warn);
        // The broadcast is stored once in PS_SNS_INBOX_WARN with an empty tos.
        assertThat(mongo.count(query(where("subject").is(warn).and("tos").size(0)), "PS_SNS_INBOX_WARN")).isEqualTo(1);
        recipient.session.close();
        bystander.session.close();
    }

    @Test
    public void closingOneSessionLeavesTheUsersOthersReceiving() throws Exception {
        final long id = newUser("sns-tabs");
        final HttpHeaders session = sessionOf(id);
        // Both clients use one HTTP session, like two browser tabs.
        final Client first = connect(session), second = connect(session);
        final String one = unique("one"), two = unique("two");

        pusher.push(payload(INBOX_TODO, one, id));
        // The pushed frame is JSON carrying the subject and the inbox type name.
        final Map<?, ?> json = EdpJsonUtil.fromJsonOrThrow(first.next(), Map.class);
        assertThat(json.get("subject")).isEqualTo(one);
        assertThat(json.get("type")).isEqualTo("INBOX_TODO");
        assertThat(second.next()).contains(one);

        first.session.close();
        // The pause gives the server time to drop the closed connection before the next push.
        Thread.sleep(500);
        pusher.push(payload(INBOX_TODO, two, id));
        assertThat(second.next()).contains(two);
        // none() returning null shows that the closed client received nothing further.
        assertThat(first.none()).isNull();
        second.session.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inboxCountsPagesAndReadsForTheCurrentUser() {
        final long me = newUser("sns-inbox");
        final HttpHeaders session = sessionOf(me);
        // Baselines are taken before pushing, and every count below is compared with them.
        final long unread = unread(session), total = total(page(session, ""));
        final String first = unique("first"), second = unique("second");
        pusher.push(payload(INBOX_TODO, first, me));
        pusher.push(payload(INBOX_TODO, second, me));
        // A message for user 1 must not count for this user.
        pusher.push(payload(INBOX_TODO, unique("not-mine"), 1L));
        // Two messages of the user's own raise unread by 2; for example, 0 becomes 2.
        assertThat(unread(session)).isEqualTo(unread + 2);

        final Map<String, Object> page = page(session, "?limit=1");
        final List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("rows");
        assertThat(total(page)).isEqualTo(total + 2);
        assertThat(rows).hasSize(1);
        // With limit=1 the single row is the later push, so pages list the newest message first;
        // the sender appears as Administrator.
        assertThat(rows.get(0)).containsEntry("subject", second).containsEntry("fromName", "Administrator");

        // Reading one message by its id marks it read: unread drops by one, and the unreadOnly
        // page reports the same total.
        final ResponseEntity<Map> read = rest.exchange("/eds/api/sns/inbox/INBOX_TODO/" + rows.get(0).get("id"),
            HttpMethod.GET, with(session, null), Map.class);
        assertThat(read.getBody()).containsEntry("subject", second);
        assertThat(unread(session)).isEqualTo(unread + 1);
        assertThat(total(page(session, "?unreadOnly=true"))).isEqualTo(unread + 1);
        assertThat(rest.exchange("/eds/api/sns/inbox/INBOX_TODO/000000000000000000000000", HttpMethod.GET,
            with(session, null), String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    public void readingAMessageForOthersAnswersNotFound() {
        final String subject = unique("others");
        // The message is stored for user 1 and then read by a fresh user; a message meant for
        // others answers 404, as if it were missing.
        pusher.push(payload(INBOX_TODO, subject, 1L));
        final Object id = mongo.findOne(query(where("subject").is(subject)), DBObject.class, "PS_SNS_INBOX_TODO").get("_id");
        assertThat(rest.exchange("/eds/api/sns/inbox/INBOX_TODO/" + id, HttpMethod.GET,
            with(sessionOf(newUser("sns-non")), null), String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * The unread endpoint answers a map keyed by inbox type, and only the INBOX_TODO count is
     * taken.
     */
    private long unread(HttpHeaders session) {
        return ((Number) rest.exchange("/eds/api/sns/inbox/unread", HttpMethod.GET, with(session, null), Map.class)
            .getBody().get("INBOX_TODO")).longValue();
    }

    private static long total(Map<String, Object> page) {
        return ((Number) page.get("total")).longValue();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> page(HttpHeaders session, String params) {
        return rest.exchange("/eds/api/sns/inbox/INBOX_TODO" + params, HttpMethod.GET, with(session, null), Map.class)
            .getBody();
    }

    @Autowired
    private EdpSnsWechatPusher wechatPusher;

    @Autowired
    private EdpSnsWechatProperties wechatProperties;

    @Autowired
    private RequestMappingHandlerMapping mapping;

    /**
     * Stands in for the WeChat proxy at edp.sns.wechat.service-url, set to /test/wechat of this server.
     */
    public static class WechatProxy {
        /**
         * Each handled POST adds the request URI and the raw body, separated by a space, for the
         * test to poll.
         */
        final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

        @ResponseBody
        public Map<String, Object> take(HttpServletRequest request, @RequestBody String body) {
            posts.add(request.getRequestURI() + " " + body);
            // Answers errcode 0 with "ok" for every post.
            return Map.of("errcode", 0, "errmsg", "ok");
        }
    }

    @Test
    public void wechatPostsTodoAndWarnToTheirApis() throws Exception {
        final WechatProxy proxy = new WechatProxy();
        // Registered at runtime for POST on any path directly under /test/wechat, dispatching to
        // take by reflection.
        final RequestMappingInfo info = RequestMappingInfo.paths("/test/wechat/*").methods(RequestMethod.POST).build();
        mapping.registerMapping(info, proxy, WechatProxy.class.getMethod("take", HttpServletRequest.class, String.class));
        // The original URL is kept so that finally can restore it and remove the mapping, leaving
        // both beans as the other tests expect.
        final String serviceUrl = wechatProperties.getServiceUrl();
        wechatProperties.setServiceUrl("http://127.0.0.1:" + port + "/test/wechat");
        try {
            final String todo = unique("wx-todo"), warn = unique("wx-warn");
            wechatPusher.push(payload(INBOX_TODO, todo, 1L));
            wechatPusher.push(payload(INBOX_WARN, warn));
            assertThat(proxy.posts.poll(5, TimeUnit.SECONDS)).startsWith("/test/wechat/todo {").contains(todo);
            assertThat(proxy.posts.poll(5, TimeUnit.SECONDS)).startsWith("/test/wechat/warn {").contains(warn);
        } finally {
            wechatProperties.setServiceUrl(serviceUrl);
            mapping.unregisterMapping(info);
        }
    }
}
