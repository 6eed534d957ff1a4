/*
 * Stand-ins for the servers EDP's start talks to and that cannot be had on this machine:
 * - MongoDB: de.bwaldvogel mongo-java-server (in memory) on 127.0.0.1:27017 (inbox, traces);
 * - SMTP: GreenMail on 127.0.0.1:3025 (mail);
 * - the WeChat backend proxy: a small HTTP server on 127.0.0.1:8091 that takes the todo and warn
 *   posts (edp.sns.wechat.todo-api, warn-api) and answers a result built from what it received.
 * Started by stubs/start.sh; runs until killed.
 */
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.slf4j.LoggerFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EdpStubServers {

    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
        new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).start();

        final ObjectMapper mapper = new ObjectMapper();
        final HttpServer wechat = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
        wechat.createContext("/", exchange -> {
            final JsonNode payload = mapper.readTree(exchange.getRequestBody());
            final String text = exchange.getRequestURI().getPath() + ": " + payload.path("type").asText()
                + " to " + payload.path("tos") + ", " + payload.path("subject").asText();
            final byte[] body = mapper.createObjectNode().put("errcode", 0).put("errmsg", text)
                .toString().getBytes(StandardCharsets.UTF_8);
            System.out.println("[wechat] " + text);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        wechat.start();
        System.out.println("stand-ins up: mongo 27017, smtp 3025, wechat proxy 8091");
    }
}
