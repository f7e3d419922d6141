package com.brivivel.android.app.rpc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okio.ByteString;
import rx.Completable;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;

/**
 * JSON-RPC 2.0 over HTTP POST. The api key, event key and device id travel as headers (a null
 * one is left out); the body is signed with HMAC-SHA256 under the signature key (hex).
 * Between beginBatch() and commitBatch() requests are held and then sent as one JSON array.
 */
public class RpcApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mClient;
    private final ObjectMapper mMapper;
    private final String mUrl;
    private final AtomicLong mIds = new AtomicLong();
    private List<Pending> mBatch;

    public RpcApiClient(OkHttpClient client, ObjectMapper mapper, String url) {
        mClient = client;
        mMapper = mapper;
        mUrl = url;
    }

    /**
     * Sends the request when subscribed (or queues it into the open batch) and emits its result
     * read as responseClass; a JSON-RPC error becomes a JsonRpcException.
     */
    public <T> Observable<T> call(RpcRequest request, String apiKey, String eventKey, String deviceId,
                                  Class<T> responseClass, String signatureKey) {
        return Observable.defer(() -> {
            Pending pending = new Pending(request, apiKey, eventKey, deviceId, signatureKey);
            synchronized (this) {
                if (mBatch != null) {
                    mBatch.add(pending);
                    return pending.answer;
                }
            }
            return Observable.defer(() -> {
                send(Collections.singletonList(pending), false);
                return pending.answer;
            }).subscribeOn(Schedulers.io());
        }).map(answer -> {
            JsonNode error = answer.get("error");
            if (error != null && !error.isNull()) {
                throw new JsonRpcException(error.path("code").asInt(), error.path("message").asText());
            }
            return mMapper.convertValue(answer.get("result"), responseClass);
        });
    }

    /** Holds the calls subscribed from now on until commitBatch(). */
    public synchronized boolean beginBatch() {
        if (mBatch == null) {
            mBatch = new ArrayList<>();
        }
        return true;
    }

    /** Sends the held calls as one JSON array (on the io scheduler). */
    public boolean commitBatch() {
        final List<Pending> batch;
        synchronized (this) {
            batch = mBatch;
            mBatch = null;
        }
        if (batch != null && !batch.isEmpty()) {
            Completable.fromAction(() -> send(batch, true)).subscribeOn(Schedulers.io()).subscribe();
        }
        return true;
    }

    /** Posts the calls (the headers are the first call's) and routes each answer by its id. */
    private void send(List<Pending> calls, boolean asArray) {
        Map<Long, Pending> byId = new HashMap<>();
        try {
            ArrayNode array = mMapper.createArrayNode();
            for (Pending p : calls) {
                byId.put(p.id, p);
                array.add(p.body);
            }
            Pending first = calls.get(0);
            byte[] body = mMapper.writeValueAsBytes(asArray ? array : first.body);
            Request.Builder builder = new Request.Builder().url(mUrl).post(RequestBody.create(JSON, body))
                    .header("X-Signature", ByteString.of(body).hmacSha256(ByteString.encodeUtf8(first.signatureKey)).hex());
            addHeader(builder, "X-Api-Key", first.apiKey);
            addHeader(builder, "X-Event-Key", first.eventKey);
            addHeader(builder, "X-Device-Id", first.deviceId);
            Response response = mClient.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            JsonNode answers = mMapper.readTree(response.body().bytes());
            for (JsonNode answer : answers.isArray() ? answers : mMapper.createArrayNode().add(answers)) {
                Pending p = byId.remove(answer.path("id").asLong());
                if (p != null) {
                    p.answer.onNext(answer);
                    p.answer.onCompleted();
                }
            }
            for (Pending p : byId.values()) {
                p.answer.onError(new IOException("no answer for request " + p.id));
            }
        } catch (Exception e) {
            for (Pending p : byId.values()) {
                p.answer.onError(e);
            }
        }
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        if (value != null) {
            builder.header(name, value);
        }
    }

    /** One request and where its answer goes. */
    private class Pending {
        final long id = mIds.incrementAndGet();
        final ObjectNode body = mMapper.createObjectNode();
        final String apiKey, eventKey, deviceId, signatureKey;
        final AsyncSubject<JsonNode> answer = AsyncSubject.create();

        Pending(RpcRequest request, String apiKey, String eventKey, String deviceId, String signatureKey) {
            body.put("jsonrpc", "2.0").put("id", id).put("method", request.method)
                    .set("params", mMapper.valueToTree(request.params));
            this.apiKey = apiKey;
            this.eventKey = eventKey;
            this.deviceId = deviceId;
            this.signatureKey = signatureKey;
        }
    }
}
