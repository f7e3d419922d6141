package com.brivivel.android.app.rpc;

import java.util.List;

/**
 * A JSON-RPC method and its positional parameters.
 */
public class RpcRequest {

    final String method;
    final Object params;

    public RpcRequest(String method, Object... params) {
        this.method = method;
        this.params = params;
    }

    /**
     * The list itself is sent as the params array.
     */
    public RpcRequest(String method, List<?> params) {
        this.method = method;
        this.params = params;
    }
}
