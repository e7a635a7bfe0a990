// A device stand-in: the phone's media store (the "media" content provider) that Robolectric does not have.
// It keeps the image rows that the app inserts (MediaStore.Images.Media) in memory and lists them back,
// oldest first, with their _data paths. Tests and the start command register it for the authority "media".
package stubserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File dir = new File(getContext().getExternalFilesDir(null), "media");
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, (name == null ? "image" + id + ".jpg" : name)).getPath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The platform media provider applies the projection, selection and sort order. This one
     * ignores them and returns every row, in insertion order, with the same four columns.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (ContentValues row : rows) {
            if (String.valueOf(ContentUris.parseId(uri)).equals(row.getAsString(MediaStore.MediaColumns._ID))) {
                File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Deletes nothing and returns 0, as update below does; the platform provider changes the
     * matching rows and returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
