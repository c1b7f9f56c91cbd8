/*
 * Callback receiving all four counts together whenever any shared count changes.
 */
package com.media.abrikos.footer;

public interface GlobalCountersListener {
    void onCountersChange(int favoritesCount, int videoCount, int newsCount, int exclusiveCount);
}
