/*
 * Supplies one fixed API key string through a static accessor.
 */
package com.welletec.android.config;

public final class AppKeys {

  public static final String getApiKey(){
    return "YOUR_API_KEY";
  }

}
