// Stand-in for AppUpdater's AppUpdaterError: why the update JSON could not be read.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    JSON_URL_MALFORMED,
    JSON_ERROR
}
