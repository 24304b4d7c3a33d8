// Stand-in for the AppLovin SDK's MaxError: never handed out, no listener is called.
package com.applovin.mediation;

/**
 * Only getMessage here; the SDK's MaxError also gives a numeric code.
 */
public interface MaxError {
    String getMessage();
}
