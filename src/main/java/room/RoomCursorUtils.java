package room;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.os.Build;

import androidx.room.h_2;

import java.util.ArrayList;
import java.util.Iterator;

import room.a_2;
import z0.b_2;
import z0.e_2;

public class RoomCursorUtils {
    public static void dropFtsSyncTriggers(b_2 database) {
        // Names are collected and the cursor closed before any DROP runs, so sqlite_master is not
        // changed while it is being read.
        ArrayList triggerNames = new ArrayList();
        Cursor cursor = database.M("SELECT name FROM sqlite_master WHERE type = 'trigger'");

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
            // Only triggers with this prefix are dropped; all other triggers remain.
            if (triggerName.startsWith("room_fts_content_sync_")) {
                database.l("DROP TRIGGER IF EXISTS " + triggerName);
            }
        }

    }

    // Copies the cursor when requested and either the API level is below 23 or its window holds fewer rows than the result.
    public static Cursor queryWithWindowCopy(h_2 database, e_2 query, boolean maybeCopy) {
        Cursor cursor = database.p(query);
        if (maybeCopy && cursor instanceof AbstractWindowedCursor) {
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor)cursor;
            int count = windowedCursor.getCount();
            int windowRows;
            // Without a window, the count stands in for the window size, so only the API level can
            // force a copy.
            if (windowedCursor.hasWindow()) {
                windowRows = windowedCursor.getWindow().getNumRows();
            } else {
                windowRows = count;
            }

            // A window holding fewer rows than the result means further rows are paged in later;
            // the copy is taken now instead.
            if (Build.VERSION.SDK_INT < 23 || windowRows < count) {
                cursor = a_2.a(windowedCursor);
            }
        }

        return cursor;
    }
}
