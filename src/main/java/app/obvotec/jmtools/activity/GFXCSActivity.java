/*
 * Shows a single button that forwards the incoming user extra to GFXOtherActivity under its
 * package key, together with a true flag and a game type, and then finishes.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.obvotec.jmtools.R;
import app.strings.StringDecoder;

/** GFX Custom: opens GFXOther with the game type that routes its back press here. */
public class GFXCSActivity extends BaseActivity {
    public String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfxcs);
        // May be null when the starting intent lacks the extra; it is forwarded as is.
        userEmail = getIntent().getStringExtra("userEmailId");
        findViewById(R.id.gfxcsOther).setOnClickListener(v -> {
            // game type token 1 routes GFXOther's back press here
            startActivity(new Intent(this, GFXOtherActivity.class)
                    .putExtra(GFXOtherActivity.EXTRA_PACKAGE, userEmail)
                    .putExtra(StringDecoder.decode("", ""), true)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            // Without this screen on the back stack, leaving GFXOther returns here only by the
            // route its game type selects.
            finish();
        });
    }
}
