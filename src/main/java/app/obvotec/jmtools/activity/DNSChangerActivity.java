package app.obvotec.jmtools.activity;

import android.os.Bundle;

import app.base.BaseActivity;

/** DNS Changer screen (bare for now: its title only). */
public class DNSChangerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.obvotec.jmtools.R.layout.activity_dns_changer);
    }
}
