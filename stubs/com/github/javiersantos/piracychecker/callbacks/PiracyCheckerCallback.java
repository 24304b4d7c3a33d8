// Stand-in for PiracyChecker's PiracyCheckerCallback: the stand-in checker always calls dontAllow.
package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

public abstract class PiracyCheckerCallback {

    public abstract void allow();

    public abstract void dontAllow(PiracyCheckerError error, PirateApp app);

    public void onError(PiracyCheckerError error) {
    }
}
