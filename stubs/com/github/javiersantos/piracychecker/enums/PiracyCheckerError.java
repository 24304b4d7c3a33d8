// Stand-in for PiracyChecker's PiracyCheckerError: the reason the stand-in gives when it refuses.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED
}
