/*
 * Holds grid dimensions and shared constants; the tile limit is rows times columns, 3 × 4 = 12
 * with the initial values.
 */
package com.mitaren.icebox.bean;

public class Constants {
    public static final int SPAN_COUNT = 4;
    public static int SPAN_ROWS = 3;

    public static final int MSG_SCAN_APP_SUCCESS = 0;

    public static final String GIS_URL_DEVICE = "http://service.example/api";

    public static int getMaxTiles() {
        return SPAN_ROWS * SPAN_COUNT;
    }
}
