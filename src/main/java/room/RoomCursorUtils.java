/*
 * Room database helpers. One drops every trigger whose name starts with the FTS content-sync
 * prefix. The other runs a query and, when asked, replaces a windowed cursor with a fully copied
 * one.
 */
package room;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.os.Build;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.Iterator;


public class RoomCursorUtils {
    public static void dropFtsSyncTriggers(SupportSQLiteDatabase database) {
        // All names are collected and the cursor is closed before any DROP runs. As a result, no
        // statement executes while the sqlite_master read is still open.
        ArrayList triggerNames = new ArrayList();
        Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");

        try{
            while(cursor.moveToNext()){
                triggerNames.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        Iterator iterator = triggerNames.iterator();

        while(iterator.hasNext()){
            String triggerName = (String)iterator.next();
            // Only prefixed names are dropped. IF EXISTS keeps a name that has already been
            // removed from causing an error.
            if (triggerName.startsWith("room_fts_content_sync_")) {
                database.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
            }
        }

    }

    // Copies the cursor when requested and either the API level is below 23 or its window holds fewer rows than the result.
    public static Cursor queryWithWindowCopy(RoomDatabase database, SupportSQLiteQuery query, boolean maybeCopy) {
        Cursor cursor = database.query(query);
        if (maybeCopy && cursor instanceof AbstractWindowedCursor) {
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor)cursor;
            int count = windowedCursor.getCount();
            int windowRows;
            // With no window, windowRows equals count, so only the API level check can force a
            // copy.
            if (windowedCursor.hasWindow()) {
                windowRows = windowedCursor.getWindow().getNumRows();
            } else {
                windowRows = count;
            }

            // Example: 5000 rows with only 2000 in the window triggers a copy on any API level.
            // copyAndClose then closes the original cursor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || windowRows < count) {
                cursor = CursorUtil.copyAndClose(windowedCursor);
            }
        }

        return cursor;
    }
}
