/*
 * Integrates the gyroscope's angular speeds into three running angles and shows them on two
 * gauges: yaw on the bearing gauge, pitch and roll on the rotation gauge. onCreate wires the views
 * and looks up the sensor. onResume and onPause register and unregister the listener, so updates
 * come only while the screen is in front. The angles and the last timestamp are fields kept for
 * the life of the activity. The settings button hands the email extra on to ConfigActivity and
 * closes this screen.
 */
package app.obvotec.jmtools.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import app.base.BaseActivity;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.gauge.GaugeBearing;
import app.obvotec.jmtools.views.gauge.GaugeRotation;

/** Gyroscope calibration: the gyroscope moves the two gauges; settings open ConfigActivity. */
public class GyroscopeActivity extends BaseActivity implements SensorEventListener {
    public String userEmail;
    public SensorManager sensorManager;
    public Sensor gyroSensor;
    public GaugeBearing gaugeBearing;
    public GaugeRotation gaugeRotation;
    public long lastTimestamp;
    public float pitch, roll, yaw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyroscope);
        // The email arrives under "userEmailId" and is passed on under
        // ConfigActivity.keyParentExtra; it is null when the starter set no such extra.
        userEmail = getIntent().getStringExtra("userEmailId");
        gaugeBearing = findViewById(R.id.gaugeBearing);
        gaugeRotation = findViewById(R.id.gaugeRotation);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        findViewById(R.id.gyroSettings).setOnClickListener(v -> {
            startActivity(new Intent(this, ConfigActivity.class).putExtra(ConfigActivity.keyParentExtra, userEmail));
            // finish removes this screen, so going back from ConfigActivity skips it.
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // the gyroscope gives the turn speed (rad/s) about x, y and z; summed over time they are the angles
        if (lastTimestamp != 0) {
            // Event timestamps are in nanoseconds. For example, events 20 000 000 ns apart give
            // 0.02 s, and a speed of 1.5 rad/s about z then adds 0.03 rad to yaw.
            float seconds = (event.timestamp - lastTimestamp) / 1e9f;
            pitch += event.values[0] * seconds;
            roll += event.values[1] * seconds;
            yaw += event.values[2] * seconds;
        }
        lastTimestamp = event.timestamp;
        gaugeBearing.setHandRadians(yaw);
        // Pitch goes to the gauge as its sine, so that value stays within -1..1, while roll is
        // passed in radians as summed.
        gaugeRotation.setRotationState((float) Math.sin(pitch), roll);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
