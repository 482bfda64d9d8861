/*
 * Turns proximity sensor readings into near/far callbacks. updateListener first unregisters any
 * earlier listener, so at most one is registered at a time, and passing null simply stops
 * monitoring. Each new listener reports only changes of the near state.
 */
package com.lanvedor.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.NorviLin.core.AppConfig;
import com.lanvedor.voipcalling.ProximityCallback;

public final class ProximitySensorMonitor
{
    private final SensorManager sensorManager;
    final Sensor proximitySensor;
    private         SensorEventListener listener;

    public ProximitySensorMonitor(AppConfig appConfig)
    {
        sensorManager = appConfig.getSensorManager();
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public final void updateListener(final ProximityCallback callback)
    {
        if (listener != null)
        {
            sensorManager.unregisterListener(listener, proximitySensor);
            listener = null;
        }

        if (callback != null)
        {
            listener = new SensorEventListener()
            {
                private boolean isNear;

                @Override
                public final void onSensorChanged(SensorEvent event)
                {
                    // A reading counts as near only when it is below 5 and not equal to the
                    // sensor's maximum range; for example 0 is near, 5 is far, and on a sensor
                    // whose maximum range is 3 a reading of 3 is far.
                    boolean isNear = event.values[0] < 5.0f && event.values[0] != proximitySensor.getMaximumRange();

                    // isNear starts false for each new listener, so a first far reading fires
                    // nothing and a first near reading calls onProximityChanged(true).
                    if (isNear != this.isNear)
                    {
                        this.isNear = isNear;
                        callback.onProximityChanged(isNear);
                    }
                }

                @Override
                public final void onAccuracyChanged(Sensor sensor, int accuracy)
                {
                }
            };

            sensorManager.registerListener(listener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
}
