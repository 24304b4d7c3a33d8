/*
 * Declares one method that takes no arguments and returns nothing.
 */
package app.gfx;

/**
 * The telephony service's end-call call, reached by reflection on TelephonyManager
 * (Android 8.1 and below).
 */
public interface TelephonyEndCallService {
    void endCall();
}
