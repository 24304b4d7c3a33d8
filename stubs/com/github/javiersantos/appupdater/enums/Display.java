// Stand-in for AppUpdater's Display: how an available update is shown (a dialog).
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
