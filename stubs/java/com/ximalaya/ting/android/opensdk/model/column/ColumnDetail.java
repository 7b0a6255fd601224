// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// a column (a hand-picked list); 1 = of albums (ColumnDetailAlbum), 2 = of tracks
// (ColumnDetailTrack).
package com.ximalaya.ting.android.opensdk.model.column;

public class ColumnDetail {

    private final int columnContentType;

    public ColumnDetail(int columnContentType) {
        this.columnContentType = columnContentType;
    }

    public int getColumnContentType() {
        return columnContentType;
    }
}
