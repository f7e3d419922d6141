package com.brivivel.android.app.rpc;

/**
 * The error member of a JSON-RPC answer.
 */
public class JsonRpcException extends RuntimeException {

    public final int code;

    public JsonRpcException(int code, String message) {
        super(message);
        this.code = code;
    }
}
