package com.mimenia.procharts.interfaces;

/**
 * Told by CustomTileProvider when a tile load starts and when it ends.
 */
public interface ILoadTile {
    void onStarted();

    void onFinished();
}
