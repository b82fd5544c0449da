package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the state of one download from the system's download manager.
 */
public class DownloadStatusQuery {

    private final DownloadManager downloadManager;

    public DownloadStatusQuery(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * One of DownloadManager.STATUS_*, or 0 when the manager knows no download with this id.
     */
    public int getStatus(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        } finally {
            cursor.close();
        }
    }
}
