/*
 * Pairs a response code with a message. Only code 0 counts as success, so a cancellation (1 or
 * -1005) also reads as a failure.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * The outcome of a billing operation. The response is the store's own code (0 is success, 1 means
 * the user cancelled) or one of IabHelper's negative codes (-1005 also means the user cancelled).
 */
public class IabResult
{
	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.OK;
	}

	public int getResponse()
	{
		return response;
	}

	@Override
	public String toString()
	{
		// Example: "User cancelled. (response -1005)".
		return message + " (response " + response + ")";
	}

	final int response;
	final String message;
}
