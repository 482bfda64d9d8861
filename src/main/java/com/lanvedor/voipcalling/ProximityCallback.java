/*
 * A single-method listener for proximity changes; near is true when the sensor reports near.
 */
package com.lanvedor.voipcalling;

/** Told when the proximity sensor flips between near and far (the phone at the ear during a call). */
public interface ProximityCallback {
    void onProximityChanged(boolean near);
}
