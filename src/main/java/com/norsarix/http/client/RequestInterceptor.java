/*
 * Request interceptor that copies each entry of the client's headerMap onto every outgoing
 * request. The map is read when each request is sent, so header changes made later still apply.
 */
package com.norsarix.http.client;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Adds the client's headerMap headers to every request.
 */
class RequestInterceptor implements HttpRequestInterceptor
{

    private final AsyncHttpClient client;

    RequestInterceptor(AsyncHttpClient client)
    {
        this.client = client;
    }

    public void process(HttpRequest request, HttpContext context)
    {
        Iterator iterator = client.headerMap.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            // addHeader appends, keeping any header of the same name that is already on the
            // request.
            request.addHeader((String)entry.getKey(), (String)entry.getValue());
        }
    }
}
