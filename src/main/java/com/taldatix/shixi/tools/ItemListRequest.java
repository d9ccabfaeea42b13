/*
 * Volley request that sends a string body and turns the response into a list of items.
 * parseNetworkResponse decodes the bytes with the charset named in the headers, trims any text
 * before the JSON object, parses it and hands the object to the ItemParser given at construction.
 * The result is cached according to the response's cache headers, and encoding or JSON failures
 * come back as ParseError responses.
 */
package com.taldatix.shixi.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.taldatix.shixi.Item.BaseItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemListRequest extends JsonRequest<List<BaseItem>> {

    private ItemParser parser;

    public ItemListRequest(String url, String body,
                           Response.Listener<List<BaseItem>> listener,
                           Response.ErrorListener errorListener,
                           ItemParser parser) {
        super(url, body, listener, errorListener);
        this.parser = parser;
    }

    @Override
    protected Response<List<BaseItem>> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = getJsonString(parsed);
            JSONObject obj = new JSONObject(parsed);
            List<BaseItem> items = new ArrayList<>();
            // With no parser the request still succeeds, delivering an empty list.
            if (parser != null) {
                items = parser.parse(obj);
            }
            return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    // drops anything the server sends before the first '{'
    private String getJsonString(String original) {
        int idx = original.indexOf("{");
        String result = original;
        // The test is idx > 0, so a body that already starts with '{' (idx 0) or has none at all
        // (-1) passes through unchanged, and the latter then fails in JSONObject as a ParseError.
        if (idx > 0) {
            result = original.substring(idx);
        }
        return result;
    }
}
