/*
 * One method that gives a media job its current rate limit.
 */
package com.NorviLin.config;

/** Where a media job reads its transfer rate limit, in bytes a second (0: no limit). */
public interface RateConfigSource {
    long getRateConfig();
}
