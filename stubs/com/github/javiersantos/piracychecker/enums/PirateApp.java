// Stand-in for PiracyChecker's PirateApp: the stand-in finds no pirate app, so none is handed out.
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
}
