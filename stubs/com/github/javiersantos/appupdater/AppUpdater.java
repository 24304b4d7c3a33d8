// Stand-in for AppUpdater's AppUpdater: reads the update JSON through AppUpdaterUtils and, when a
// newer version is listed, shows an AlertDialog with the given title, buttons, listeners and icon.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdater {

    private final Context context;
    private Display display = Display.DIALOG;
    private UpdateFrom updateFrom = UpdateFrom.JSON;
    private String updateJSON;
    private boolean cancelable = true;
    private String titleUpdate = "New update available!";
    private String btnUpdate = "Update";
    private String btnDismiss = "Dismiss";
    private String btnDisable = "Don't show again";
    private DialogInterface.OnClickListener btnUpdateClickListener;
    private DialogInterface.OnClickListener btnDismissClickListener;
    private DialogInterface.OnClickListener btnDisableClickListener;
    private int iconResId;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Stored but never read: an update always shows as a dialog, whereas the AppUpdater library
     * also offers snackbar and notification displays.
     */
    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    /**
     * This stub's UpdateFrom has only JSON; the AppUpdater library can also read GitHub, Google
     * Play, XML and other sources.
     */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setUpdateJSON(String url) {
        this.updateJSON = url;
        return this;
    }

    public AppUpdater setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.titleUpdate = title;
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        this.btnUpdate = text;
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        this.btnDismiss = text;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        this.btnDisable = text;
        return this;
    }

    public AppUpdater setButtonUpdateClickListener(DialogInterface.OnClickListener listener) {
        this.btnUpdateClickListener = listener;
        return this;
    }

    public AppUpdater setButtonDismissClickListener(DialogInterface.OnClickListener listener) {
        this.btnDismissClickListener = listener;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgainClickListener(DialogInterface.OnClickListener listener) {
        this.btnDisableClickListener = listener;
        return this;
    }

    public AppUpdater setIcon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public void start() {
        new AppUpdaterUtils(context)
                .setUpdateFrom(updateFrom)
                .setUpdateJSON(updateJSON)
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        if (isUpdateAvailable) showDialog(update);
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                    }
                })
                .start();
    }

    private void showDialog(Update update) {
        String message = "Version " + update.getLatestVersion() + " is available to download.";
        if (!update.getReleaseNotes().isEmpty()) message += "\n\n" + update.getReleaseNotes();
        DialogInterface.OnClickListener onUpdate = btnUpdateClickListener != null ? btnUpdateClickListener
                : (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(update.getUrlToDownload().toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // With no listener set, the neutral button only closes the dialog; the AppUpdater
        // library's default also stops future update prompts.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleUpdate)
                .setMessage(message)
                .setPositiveButton(btnUpdate, onUpdate)
                .setNegativeButton(btnDismiss, btnDismissClickListener)
                .setNeutralButton(btnDisable, btnDisableClickListener)
                .setCancelable(cancelable);
        if (iconResId != 0) builder.setIcon(iconResId);
        builder.show();
    }
}
