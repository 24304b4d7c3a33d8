/*
 * Loads DNS presets from a raw JSON resource with Gson, shows them as a single-choice list with
 * the first row ticked, and turns the chosen preset into a start command for DNSService. Starting
 * goes through VpnService consent. The chosen preset is kept in chosenModel so that
 * onActivityResult can still send it after the system dialog returns. The status text is set on
 * each start or stop click and reread from the isStarted flag on each resume.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.gfx.GfxApplier;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.DNSModel;
import app.obvotec.jmtools.models.DNSModelJSON;
import app.obvotec.jmtools.services.DNSService;

/** DNS changer: lists the DNS presets and starts or stops DNSService with the chosen one. */
public class DNSChangerActivity extends BaseActivity {
    public List<DNSModel> modelList;
    public DNSModel chosenModel;
    public ListView dnsList;
    public TextView dnsStatus;
    public GfxApplier prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns_changer);
        prefs = new GfxApplier(this, "");
        // The list order here is the row order, so a checked row index maps straight back to
        // modelList.
        modelList = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.dns_servers)), DNSModelJSON.class).getModelList();
        List<String> names = new ArrayList<>();
        for (DNSModel model : modelList) {
            names.add(model.getName() + "  " + model.getPrimaryDns() + " / " + model.getSecondaryDns());
        }
        dnsList = findViewById(R.id.dnsList);
        dnsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dnsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Ticking row 0 up front gives getCheckedItemPosition a row to return when Start is
        // pressed before any choice.
        dnsList.setItemChecked(0, true);
        dnsStatus = findViewById(R.id.dnsStatus);
        findViewById(R.id.dnsStart).setOnClickListener(v -> startDns());
        findViewById(R.id.dnsStop).setOnClickListener(v -> stopDns());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the flag on each resume so the text follows changes made while this screen was
        // in the background.
        dnsStatus.setText(prefs.getBoolean("isStarted", false) ? R.string.dns_status_on : R.string.dns_status_off);
    }

    private void startDns() {
        chosenModel = modelList.get(dnsList.getCheckedItemPosition());
        // the system asks the user to allow the VPN once; null means it is allowed already
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, 0);
        } else {
            // Calls the result handler directly with RESULT_OK, so the granted and already-allowed
            // paths send the same start intent.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent leaves the service unstarted and the status text unchanged.
        if (resultCode == RESULT_OK) {
            // The action string and the extra key must match what DNSService reads; passing
            // chosenModel as an extra needs DNSModel to be Serializable or Parcelable.
            startService(new Intent(this, DNSService.class).setAction("ACTION_START_FOREGROUND_SERVICE").putExtra("DNSModelIntent", chosenModel));
            dnsStatus.setText(R.string.dns_status_on);
        }
    }

    private void stopDns() {
        startService(new Intent(this, DNSService.class).setAction("ACTION_STOP_FOREGROUND_SERVICE"));
        // The text turns to off right after the stop intent is sent, without waiting for the
        // service.
        dnsStatus.setText(R.string.dns_status_off);
    }
}
