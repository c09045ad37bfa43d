/*
 * Runnable that executes one HTTP request with the shared client and context, reads the status and
 * the whole body as a UTF-8 string, and posts the result to the ResponseHandler on the main
 * thread. An IOException is posted as onFailure instead.
 */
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

    /**
     * Static, so all tasks share one handler on the main looper and the callbacks always run on
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DefaultHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandler handler;

    RequestTask(DefaultHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler handler)
    {
        this.client = client;
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    public void run()
    {
        final int status;
        final String body;
        try
        {
            HttpResponse response = client.execute(request, context);
            HttpEntity entity = response.getEntity();
            status = response.getStatusLine().getStatusCode();
            // A response without an entity gives a null body. The body is read fully here, so the
            // callback receives a String instead of a stream.
            body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
        }
        catch(final IOException e)
        {
            // Checked after the request returns, so a task that was cancelled drops its callback.
            if(!Thread.currentThread().isInterrupted())
                mainHandler.post(new Runnable() {
                    public void run()
                    {
                        handler.onFailure(e);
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
