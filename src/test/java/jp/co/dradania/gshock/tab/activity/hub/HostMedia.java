package jp.co.dradania.gshock.tab.activity.hub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The host's media store under Robolectric: the device's ringtones (internal audio) and its media
 * (external audio), served as MediaStore serves them to RingtoneManager and to the app's own query.
 */
public class HostMedia extends ContentProvider {

    static final String[] RINGTONES = { "Bell", "Chime" };
    static final String[] MEDIA = { "Song" };

    /** Registers the store for the "media" authority. */
    static void install() {
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
    }

    static Uri ringtone(int i) {
        return Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + (i + 1));
    }

    static Uri media(int i) {
        return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean internal = uri.getPathSegments().contains("internal");
        String[] titles = internal ? RINGTONES : MEDIA;
        String last = uri.getLastPathSegment();
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < titles.length; i++) {
            boolean one = last.matches("\\d+");
            // RingtoneManager asks with a filter for ringtones; the media are music, not ringtones.
            if ((one && Integer.parseInt(last) != i + 1) || (!one && !internal && selection != null)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                row[k] = projection[k].equals(MediaStore.Audio.Media._ID) ? (Object) (long) (i + 1) : titles[i];
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
