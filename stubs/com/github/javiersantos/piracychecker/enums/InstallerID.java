// Stand-in for PiracyChecker's InstallerID: the store the app names.
package com.github.javiersantos.piracychecker.enums;

public enum InstallerID {
    GOOGLE_PLAY
}
