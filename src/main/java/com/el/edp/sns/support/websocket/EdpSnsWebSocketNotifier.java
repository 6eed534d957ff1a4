/*
 * Keeps track of open WebSocket sessions for each authenticated user and pushes inbox payloads to
 * them as JSON text. The connect and close callbacks keep two concurrent maps in step: one from
 * session id to session, and one from user id to a comma-joined list of that user's session ids.
 * notify walks the user map and sends to each listed session. Every principal name must parse as a
 * numeric user id.
 */
package com.el.edp.sns.support.websocket;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.sns.spi.java.EdpSnsInboxNotifier;
import com.el.edp.util.EdpJsonUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Slf4j
public class EdpSnsWebSocketNotifier extends TextWebSocketHandler implements EdpSnsInboxNotifier {

  private final Map<String, WebSocketSession> sessions = new ConcurrentHashMap<>();
  /**
   * The value joins session ids with commas, for example "a,b" for a user with two open
   * connections; the entry exists only while the user has at least one session.
   */
  private final Map<Long, String> userSessionIds = new ConcurrentHashMap<>();

  @Override
  public void notify(EdpSnsInboxPayload payload) {
    // The payload is serialized once, and the same message object goes to every targeted session.
    final TextMessage message = new TextMessage(EdpJsonUtil.toJsonOrThrow(payload));
    final Set<Long> recipients = payload.getTos();

    final ArrayList<Long> recipientsPushed = new ArrayList<>();

    userSessionIds.forEach((uid, sids) -> {
      // An empty recipient set broadcasts to every connected user; otherwise only listed users
      // with a live session are pushed, and any others are skipped.
      if (recipients.isEmpty() || recipients.contains(uid)) {
        for (String sid : sids.split(",")) {
          this.pushToClient(sessions.get(sid), message);
        }
        recipientsPushed.add(uid);
      }
    });

    log.debug("[EDP-SNS] recipients has been pushed: {}", recipientsPushed);
  }

  /**
   * SneakyThrows rethrows the IOException from sendMessage unchecked, so it leaves notify's
   * forEach and the remaining users are not reached.
   */
  @SneakyThrows
  private void pushToClient(WebSocketSession session, TextMessage message) {
    session.sendMessage(message);
  }

  @Override
  public void afterConnectionEstablished(WebSocketSession session) throws Exception {
    final String sessionId = session.getId();
    // The principal name is parsed as a Long, so a missing principal or a non-numeric name throws
    // here, before the session is stored.
    final Long userId = Long.valueOf(session.getPrincipal().getName());

    log.info("[EDP-SNS] websocket connection established: {} of u-{}", sessionId, userId);

    // Appends to the user's id list only the first time a session id is seen, so a repeated
    // callback cannot duplicate it; the session is stored before its id is listed for the user.
    if (sessions.putIfAbsent(sessionId, session) == null) {
      userSessionIds.compute(userId, (uid, sids) ->
          sids == null ? sessionId : sids + "," + sessionId);
    }
  }

  @Override
  @SuppressWarnings("NullableProblems")
  public void afterConnectionClosed(WebSocketSession session, CloseStatus status)
      throws Exception {
    final String sessionId = session.getId();
    final Long userId = Long.valueOf(session.getPrincipal().getName());

    // Only the closed session leaves the user's list; the user entry goes with the last session,
    // since returning null deletes the mapping.
    sessions.remove(sessionId);
    userSessionIds.computeIfPresent(userId, (uid, sids) -> {
      // For example, closing "b" turns "a,b,c" into "a,c", while closing the only session "a"
      // gives an empty string, which becomes null and removes the entry.
      String rest = Stream.of(sids.split(",")).filter(sid -> !sid.equals(sessionId))
          .collect(Collectors.joining(","));
      return rest.isEmpty() ? null : rest;
    });

    log.info("[EDP-SNS] websocket connection closed: {}", sessionId);
  }

  /**
   * Client text is only logged at trace level and gets no reply.
   */
  @Override
  protected void handleTextMessage(WebSocketSession session, TextMessage message)
      throws Exception {
    log.trace("[EDP-SNS] message from websocket client: {}", message);
  }
}
