// Stand-in for the Smart POS payment app's content provider: keeps the message the SDK hands over for the app.
package mx.com.quavito.smartpos.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SmartContentProvider extends ContentProvider {

    public static final String AUTHORITY = "mx.com.quavito.smartpos.providers.SmartContentProvider";
    public static final String COLUMN = "SMART_SDK_PRINT";

    private String message;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row (_id, message), empty until a message is stored; holds the projection's columns, else both. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", COLUMN});
        if (message != null) cursor.newRow().add("_id", 1).add(COLUMN, message);
        return cursor;
    }

    /** The newest message replaces the one before. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        message = values.getAsString(COLUMN);
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = message == null ? 0 : 1;
        message = null;
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
