/*
 * Hosts a ShizukuShellFragment in this activity's fragment container.
 */
package app.obvotec.jmtools.activity;

import android.os.Bundle;

import app.obvotec.jmtools.R;

import app.base.BaseActivity;

import fragment.ShizukuShellFragment;

public class ShizukuShellActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shizuku_shell);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ShizukuShellFragment())
                    .commit();
        }
    }
}
