/*
 * Wraps the controller so tasks built with it can reach its shared state through outer.
 */
package com.NorviLin.protocol.media;

/** Gives the controller's event tasks their controller. */
final class MediaControllerHelper {
    final MediaController outer;

    MediaControllerHelper(MediaController outer) {
        this.outer = outer;
    }
}
