/*
 * The constructor takes the client but keeps no reference to it, and process returns without
 * touching the response or the context.
 */
package com.norsarix.http.client;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Registered for every response; it leaves the response as it is, since the client asks for no
 * encoding that would need undoing.
 */
class ResponseInterceptor implements HttpResponseInterceptor
{

    ResponseInterceptor(AsyncHttpClient client)
    {
    }

    public void process(HttpResponse response, HttpContext context)
    {
    }
}
