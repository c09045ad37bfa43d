/*
 * Callback with two empty methods. RequestTask calls exactly one of them per request, or neither
 * when the task was interrupted.
 */
package com.norsarix.http.client;

/**
 * Receives the outcome of one request on the main looper: onSuccess with the status code and the
 * body, or onFailure with the error. Callers override the one they need.
 */
public class ResponseHandler
{

    public void onSuccess(int status, String body)
    {
    }

    public void onFailure(Throwable error)
    {
    }
}
