// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: never handed out, the SDK never starts.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
