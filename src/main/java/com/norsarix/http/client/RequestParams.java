/*
 * Collects request parameters and renders them either as a UTF-8 query string or as a UTF-8
 * form-encoded body. Both forms come from the same ordered list of name/value pairs, which is
 * built fresh on each call.
 */
package com.norsarix.http.client;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Key/value parameters of one request, kept in the order they were put. A later value for the
 * same key replaces the earlier one.
 */
public class RequestParams
{

    /**
     * The LinkedHashMap keeps first-put order; putting a key again changes its value but keeps its
     * original position.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public void put(String key, String value)
    {
        urlParams.put(key, value);
    }

    /**
     * Builds a new list on each call, in map order, so the output reflects the params as they are
     * at that moment.
     */
    private List<NameValuePair> getParamsList()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for(Map.Entry<String, String> entry : urlParams.entrySet())
        {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * The parameters URL-encoded as k=v&k2=v2, without the leading ? or &.
     */
    public String getQueryString()
    {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    /**
     * The same parameters as a form-encoded POST body.
     */
    public HttpEntity getEntity()
    {
        try
        {
            // Every Java platform supports UTF-8, so the exception is turned into an unchecked one
            // instead of being declared.
            return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
