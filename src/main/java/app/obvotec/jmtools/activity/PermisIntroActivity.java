/*
 * Permission intro screen whose continue button launches an intent action and possibly requests a
 * runtime permission, then closes the screen. The permission is requested with request code 1 only
 * when both AppUtils.hasAppOpsPermission and AppUtils.hasStoragePermissions return false. The
 * result callback shows a granted or denied toast from the first one or two results.
 */
package app.obvotec.jmtools.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.obvotec.jmtools.R;

import app.db.AppUtils;

import androidx.core.app.ActivityCompat;

import app.strings.StringDecoder;

import app.base.BaseActivity;

public class PermisIntroActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permis_intro);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        PermisIntroActivity active = this;
        Button contin = findViewById(R.id.contin);
        // The handler is bound through the captured active reference; it runs the permission steps
        // and then finishes.
        contin.setOnClickListener(view -> active.onContinueClick(view));
    }

    private void onContinueClick(View view) {
        ensurePermissions(this);
        finish();
    }

    /**
     * Any exception from starting the activity or requesting the permission is caught and logged.
     * String.valueOf turns a null message into the text "null" instead of failing.
     */
    public void ensurePermissions(Context context) {
        try {
            context.startActivity(new Intent(StringDecoder.decode("", "")));
            // If either check passes, nothing is requested and no result callback follows.
            if(!AppUtils.hasAppOpsPermission(context) && !AppUtils.hasStoragePermissions(context)) {
                // The cast requires the context to be an Activity; onContinueClick passes this.
                // Request code 1 is the value checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{StringDecoder.decode("", "")}, 1);

                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            Log.d(StringDecoder.decode("", ""), String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array, as happens when the request is interrupted, shows no toast.
        if(requestCode == 1 && grantResults.length > 0) {
            // Example: [GRANTED] counts as granted because the second check is skipped, while
            // [GRANTED, DENIED] shows the denied toast.
            boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // only one permission may have been requested
            boolean readAccepted = grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if(writeAccepted && readAccepted) {
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

}
