/*
 * Sends GET and POST requests asynchronously through one Apache DefaultHttpClient, running each on
 * a static cached thread pool shared by every instance. All requests share a single HttpContext,
 * so a cookie store set through setCookieStore applies to every later request. When a Context is
 * passed, each submitted Future is recorded weakly under that Context so cancelRequests can cancel
 * that group later. Request and response interceptors are given this instance when it is
 * constructed.
 */
package com.norsarix.http.client;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class AsyncHttpClient
{

    /**
     * Read only in the constructor as the per-route connection cap.
     */
    private static int maxConnectionsPerRoute = 100;
    /**
     * Used in milliseconds as the connection-manager wait, socket read and connect timeouts;
     * setTimeout replaces these per instance.
     */
    private static int timeoutMillis = 10000;
    final Map headerMap;
    private final DefaultHttpClient client;
    private final HttpContext httpContext;
    /**
     * Keys are held weakly, so an entry does not keep its Context alive; each value is a list of
     * WeakReference to Future.
     */
    private final Map requestsByContext;
	private static final ClientThreadFactory threadFactory = new ClientThreadFactory();
	/**
	 * A cached pool creates threads on demand with no upper limit and reuses idle ones; being
	 * static, it is shared by all clients.
	 */
	private static final ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool(threadFactory); 

    public AsyncHttpClient()
    {
        BasicHttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.cookie-policy", "compatibility");
        ConnManagerParams.setTimeout(params, timeoutMillis);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(maxConnectionsPerRoute));
        // The total cap equals the per-route cap of 100, so one host route may use every pooled
        // connection.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe manager is needed because pool threads run requests concurrently through
        // this one client.
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        // The synchronized context wraps the basic one because pool threads read and write its
        // attributes at the same time.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        client = new DefaultHttpClient(connectionManager, params);
        client.addRequestInterceptor(new RequestInterceptor(this));
        client.addResponseInterceptor(new ResponseInterceptor(this));
        requestsByContext = new WeakHashMap();
        headerMap = new HashMap();
    }

    public static String appendParams(String url, RequestParams params)
    {
        if(params != null)
        {
            String queryString = params.getQueryString();
            if(url.indexOf("?") == -1)
                url = url + "?" + queryString;
            else
                url = url + "&" + queryString;
        }
        return url;
    }

    private HttpEntity toEntity(RequestParams params)
    {
        if(params != null)
            return params.getEntity();
        else
            return null;
    }

    /**
     * Returns the same request so the call can be nested inside the sendRequest argument list.
     */
    private HttpEntityEnclosingRequestBase withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity)
    {
        if(entity != null)
            request.setEntity(entity);
        return request;
    }

    /**
     * Futures are cancelled with mayInterruptIfRunning; those already collected are skipped, and the
     * entry is removed even when nothing was tracked.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning)
    {
        List list = (List)requestsByContext.get(context);
        if(list != null)
        {
            Iterator iterator = list.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                // The reference may already have been cleared once its Future was collected, in
                // which case get returns null.
                Future future = (Future)((WeakReference)iterator.next()).get();
                if(future != null)
                    future.cancel(mayInterruptIfRunning);
            } while(true);
        }
        // Later requests for this Context start a new list.
        requestsByContext.remove(context);
    }

    public void get(Context context, String url, ResponseHandler responseHandler)
    {
        get(context, url, null, responseHandler);
    }

    public void get(Context context, String url, RequestParams params, ResponseHandler responseHandler)
    {
        // Params become the query string; the GET has no body and no Content-Type.
        sendRequest(client, httpContext, new HttpGet(appendParams(url, params)), null, responseHandler, context);
    }

    /**
     * Passes a null context, so the request is not tracked.
     */
    public void get(String url, ResponseHandler responseHandler)
    {
        get(null, url, null, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, ResponseHandler responseHandler)
    {
        // Params become the POST body; null params give a POST without an entity, and no
        // Content-Type header is added here.
        post(context, url, toEntity(params), null, responseHandler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandler responseHandler)
    {
        sendRequest(client, httpContext, withEntity(new HttpPost(url), entity), contentType, responseHandler, context);
    }

    /**
     * A null context leaves the request untracked, so cancelRequests can never cancel it.
     * Content-Type is added only when contentType is non-null.
     */
    protected void sendRequest(DefaultHttpClient httpClient, HttpContext requestContext, HttpUriRequest request, String contentType, ResponseHandler responseHandler, Context context)
    {
        if(contentType != null)
            request.addHeader("Content-Type", contentType);
        // The task is submitted before it is tracked, so it may already be running or finished
        // when added to the list.
        Future future = threadPool.submit(new RequestTask(httpClient, requestContext, request, responseHandler));
        if(context != null)
        {
            List list = (List)requestsByContext.get(context);
            if(list == null)
            {
                list = new LinkedList();
                requestsByContext.put(context, list);
            }
            // A weak reference lets completed Futures be collected without removing them from the
            // list.
            list.add(new WeakReference(future));
        }
    }

    public void setCookieStore(CookieStore cookieStore)
    {
        // Because httpContext is shared, this cookie store serves every request this client sends
        // afterwards.
        httpContext.setAttribute("http.cookie-store", cookieStore);
    }

    /**
     * Sets the same value for the pool wait, socket read and connect timeouts on the shared
     * params, so it affects requests sent afterwards.
     */
    public void setTimeout(int timeout)
    {
        HttpParams params = client.getParams();
        ConnManagerParams.setTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
    }

    public void setUserAgent(String userAgent)
    {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }
}
