/*
 * Offers five editor buttons and one GFXOther button. Each one passes the incoming userEmailId
 * value on to the screen it opens and then finishes this one. Every editor reads the value under
 * its own extra key, so each click pairs the target class with the key that class reads.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.obvotec.jmtools.R;
import app.strings.StringDecoder;

/** GFX Manual: opens the PUBG config editors and GFXOther, passing on the user extra. */
public class GFXMActivity extends BaseActivity {
    public String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfxm);
        // May be null if the caller sent no such extra; every button passes it on unchanged.
        userEmail = getIntent().getStringExtra("userEmailId");
        findViewById(R.id.gfxmEnjoy).setOnClickListener(v -> open(EditorEnjoyActivity.class, EditorEnjoyActivity.EXTRA_FILE_PATH));
        findViewById(R.id.gfxmGus).setOnClickListener(v -> open(EditorGUSActivity.class, EditorGUSActivity.EXTRA_STATE_KEY));
        findViewById(R.id.gfxmPerProject).setOnClickListener(v -> open(EditorPerProjectActivity.class, EditorPerProjectActivity.EXTRA_PROJECT_NAME));
        findViewById(R.id.gfxmUc).setOnClickListener(v -> open(EditorUCActivity.class, EditorUCActivity.EXTRA_CONTENT));
        findViewById(R.id.gfxmEdt).setOnClickListener(v -> open(GFXEDTActivity.class, GFXEDTActivity.EXTRA_TEXT_KEY));
        findViewById(R.id.gfxmOther).setOnClickListener(v -> {
            // game type token 3 routes GFXOther's back press here
            startActivity(new Intent(this, GFXOtherActivity.class)
                    .putExtra(GFXOtherActivity.EXTRA_PACKAGE, userEmail)
                    .putExtra(StringDecoder.decode("", ""), true)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            // Finished like the editor paths, so this screen is reached again from GFXOther only
            // through the back route its game type picks.
            finish();
        });
    }

    /**
     * Puts userEmail under the key the target names, not a shared key, so a new editor needs its
     * own key passed here; finishing means back from the editor does not return here by the stack.
     */
    private void open(Class<?> editor, String userKey) {
        startActivity(new Intent(this, editor).putExtra(userKey, userEmail));
        finish();
    }
}
