package com.norsarix.http.client;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request on a pool thread and reports to the handler on the main looper. A task whose
 * thread was interrupted (cancelRequests with mayInterrupt) reports nothing.
 */
class RequestTask implements Runnable
{

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DefaultHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandler handler;

    RequestTask(DefaultHttpClient defaulthttpclient, HttpContext httpcontext, HttpUriRequest httpurirequest, ResponseHandler responsehandler)
    {
        client = defaulthttpclient;
        context = httpcontext;
        request = httpurirequest;
        handler = responsehandler;
    }

    public void run()
    {
        final int status;
        final String body;
        try
        {
            HttpResponse httpresponse = client.execute(request, context);
            HttpEntity httpentity = httpresponse.getEntity();
            status = httpresponse.getStatusLine().getStatusCode();
            body = httpentity != null ? EntityUtils.toString(httpentity, "UTF-8") : null;
        }
        catch(final IOException ioexception)
        {
            if(!Thread.currentThread().isInterrupted())
                mainHandler.post(new Runnable() {
                    public void run()
                    {
                        handler.onFailure(ioexception);
                    }
                });
            return;
        }
        if(!Thread.currentThread().isInterrupted())
            mainHandler.post(new Runnable() {
                public void run()
                {
                    handler.onSuccess(status, body);
                }
            });
    }
}
