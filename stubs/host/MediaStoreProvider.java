// Stand-in for the device's media store: a "media" ContentProvider over an in-memory SQLite database that indexes the audio and video files under external storage when created (host part: Robolectric has no media provider).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Register it after the files are in external storage, since the index is built once in onCreate:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 * The audio and video tables share the columns the app's queries name; the albums table has one
 * row per album, plus date_added (the newest of its songs) because the album list may sort by it.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
            + " _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT, bucket_id INTEGER,"
            + " bucket_display_name TEXT, relative_path TEXT, artist TEXT, album TEXT, album_id INTEGER,"
            + " duration INTEGER, width INTEGER, height INTEGER, description TEXT, category TEXT, bookmark INTEGER,"
            + " datetaken INTEGER, track INTEGER, year INTEGER, title_key TEXT)";

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("aac", "audio/aac");
    }

    private SQLiteDatabase db;
    private File root;
    private final Map<String, Long> albumIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        db.execSQL("CREATE TABLE audio " + COLUMNS);
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, numsongs INTEGER,"
                + " album_art TEXT, date_added INTEGER)");
        try {
            root = Environment.getExternalStorageDirectory().getCanonicalFile();
            scan(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db.execSQL("INSERT INTO albums SELECT album_id, album, artist, COUNT(*), NULL, MAX(date_added)"
                + " FROM audio GROUP BY album_id");
        return true;
    }

    // Walks a folder in name order, so the ids follow the paths.
    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mimeType = MIME_TYPES.get(ext);
            if (dot < 0 || mimeType == null) {
                continue;
            }
            File parent = file.getParentFile();
            String relativePath = parent.getPath().substring(root.getPath().length());
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", name.substring(0, dot));
            values.put("_display_name", name);
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("mime_type", mimeType);
            // As Android does: the hash of the lower-cased folder path, and "/" for the top folder.
            values.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", parent.getName());
            values.put("relative_path", relativePath.isEmpty() ? "/" : relativePath.substring(1) + "/");
            // Untagged files: unknown artist, the folder's name as the album.
            values.put("artist", "<unknown>");
            values.put("album", parent.getName());
            values.put("duration", ext.equals("wav") ? wavDuration(file) : null);
            if (mimeType.startsWith("audio/")) {
                Long albumId = albumIds.get(parent.getName());
                if (albumId == null) {
                    albumId = albumIds.size() + 1L;
                    albumIds.put(parent.getName(), albumId);
                }
                values.put("album_id", albumId);
                db.insert("audio", null, values);
            } else {
                db.insert("video", null, values);
            }
        }
    }

    // The length in ms from a WAV file's RIFF chunks (byteRate of "fmt ", size of "data"), or null.
    private static Long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!new String(id, StandardCharsets.US_ASCII).equals("RIFF")) {
                return null;
            }
            in.skipBytes(4);
            in.readFully(id);
            if (!new String(id, StandardCharsets.US_ASCII).equals("WAVE")) {
                return null;
            }
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long next = in.getFilePointer() + size + (size & 1);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (chunk.equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : null;
                }
                in.seek(next);
            }
        } catch (IOException e) {
            return null;
        }
    }

    // content://media/external/video/media, .../audio/media and .../audio/albums; a last segment
    // past those is a row's _id, and that row alone answers.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(2).equals("albums") ? "albums" : uri.getPathSegments().get(1);
        if (uri.getPathSegments().size() > 3) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
