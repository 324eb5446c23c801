// Stand-in for the Google Maps SDK interface of this name: gives the tile at x, y (from the
// north-west corner) and zoom; NO_TILE says there is none there.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
