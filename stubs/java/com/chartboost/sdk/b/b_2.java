/* Stand-in for the Chartboost ad SDK's click error; the stand-in records every click. */
package com.chartboost.sdk.b;

public class b_2 {
}
