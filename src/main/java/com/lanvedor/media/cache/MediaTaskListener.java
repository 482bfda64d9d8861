/*
 * One pipeline step, started by a single onDoodle call with the loaded doodle or null.
 */
package com.lanvedor.media.cache;

import com.NorviLin.doodle.shape.Doodle;

/** A pipeline step started once the media's doodle is loaded (null: none). */
public interface MediaTaskListener {
    void onDoodle(Doodle doodle);
}
