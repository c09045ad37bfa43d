package com.norsarix.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks a gzip-encoded response body, so handlers always get the plain text.
 */
class ResponseInterceptor implements HttpResponseInterceptor
{

    ResponseInterceptor(AsyncHttpClient asynchttpclient)
    {
    }

    public void process(HttpResponse httpresponse, HttpContext httpcontext)
    {
        HttpEntity httpentity = httpresponse.getEntity();
        Header header = httpentity != null ? httpentity.getContentEncoding() : null;
        if(header != null && "gzip".equalsIgnoreCase(header.getValue()))
            httpresponse.setEntity(new HttpEntityWrapper(httpentity) {
                public InputStream getContent() throws IOException
                {
                    return new GZIPInputStream(wrappedEntity.getContent());
                }

                public long getContentLength()
                {
                    return -1L;
                }
            });
    }
}
