package com.brivivel.android.app.testing;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import rx.functions.Func0;

import static org.junit.Assert.assertTrue;

/**
 * Plays the servers of the settings (localhost:8766): JSON-RPC on /rpc answers each call with
 * the JSON queued for its method (each used once, in order), else the JSON set for it
 * ("device.register" gives "dev-1" unless set; an unset method gives null; a value starting with
 * "!" is a JSON-RPC error with that message), any other path answers the body set for it, or 404.
 */
public class RpcServer extends Dispatcher {

    public static final int PORT = 8766;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, Queue<String>> queued = new ConcurrentHashMap<>();
    /** Every JSON-RPC call received, in order; each HTTP request to /rpc in {@link #posts}. */
    public final List<JsonNode> calls = new CopyOnWriteArrayList<>();
    public final List<RecordedRequest> posts = new CopyOnWriteArrayList<>();
    public final List<String> otherPaths = new CopyOnWriteArrayList<>();

    public RpcServer start() throws Exception {
        answers.put("device.register", "\"dev-1\"");
        server.setDispatcher(this);
        server.start(PORT);
        return this;
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    /** The calls of that method, in order. */
    public List<JsonNode> calls(String method) {
        List<JsonNode> out = new CopyOnWriteArrayList<>();
        for (JsonNode call : calls) if (method.equals(call.path("method").asText())) out.add(call);
        return out;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            if (!request.getPath().equals("/rpc")) {
                otherPaths.add(request.getPath());
                String body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
            posts.add(request);
            JsonNode body = MAPPER.readTree(request.getBody().readUtf8());
            if (!body.isArray()) return new MockResponse().setBody(answer(body).toString());
            ArrayNode out = MAPPER.createArrayNode();
            for (JsonNode call : body) out.add(answer(call));
            return new MockResponse().setBody(out.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private JsonNode answer(JsonNode call) throws Exception {
        calls.add(call);
        Queue<String> queue = queued.get(call.path("method").asText());
        String value = queue != null && !queue.isEmpty() ? queue.poll() : answers.get(call.path("method").asText());
        String json = value == null ? "null" : value;
        return MAPPER.readTree(json.startsWith("!")
                ? "{\"jsonrpc\":\"2.0\",\"id\":" + call.get("id") + ",\"error\":{\"code\":1,\"message\":"
                        + MAPPER.writeValueAsString(json.substring(1)) + "}}"
                : "{\"jsonrpc\":\"2.0\",\"id\":" + call.get("id") + ",\"result\":" + json + "}");
    }

    /** JSON written with single quotes, e.g. q("{'a':1}"). */
    public static String q(String json) {
        return json.replace('\'', '"');
    }

    /** Idles the main looper until cond holds (5 s max). */
    public static void until(Func0<Boolean> cond) {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(cond.call());
    }
}
