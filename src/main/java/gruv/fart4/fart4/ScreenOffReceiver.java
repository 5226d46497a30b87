package gruv.fart4.fart4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class ScreenOffReceiver extends BroadcastReceiver {
	final MyShakeService service;

	public ScreenOffReceiver(MyShakeService shakeService) {
		super();
		this.service = shakeService;
	}

	/**
	 * Registers the accelerometer listener again when the screen goes off, so shakes are still
	 * sensed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the service's own sensor manager.
		SensorManager sensorManager = service.sensorManager;
		// Unregistering first leaves the service registered exactly once, whether or not it was
		// before.
		sensorManager.unregisterListener(service);
		// Uses the game rate, as the service is registered elsewhere.
		sensorManager.registerListener(service, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
}
