/*
 * Sends the caller's JSONObject as a UTF-8 JSON body and turns the reply into an object of clazz
 * with Gson. Volley calls getHeaders, getBodyContentType and getBody while sending, then
 * parseNetworkResponse, then deliverResponse with the parsed value. A charset or JSON syntax
 * failure becomes a ParseError, which goes to the error listener rather than to listener.
 */
package com.syritia.cdvm.bitacoramobile;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley request that sends a JSON body with the given headers and parses the answer with Gson
 * into clazz. A JSON null answer reaches the listener as null.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final JSONObject body;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, JSONObject body) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default headers, so callers that need no
        // headers may pass null.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body is serialized again on each call. An encoding failure is rethrown as
            // AuthFailureError because that is the only checked exception getBody may declare.
            return body.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new AuthFailureError(e.toString());
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is read from the response's Content-Type header, with UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
