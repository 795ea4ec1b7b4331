package com.fennodex.avplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.SplashActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import host.MediaStoreProvider;

/**
 * The host's part that a phone plays for the app: files in external storage, the media store
 * that indexes them, the storage permissions, and starting the app through its launcher screen.
 */
public final class Device {

    private Device() {
    }

    /** Writes a file under external storage, as a user's media folder holds it. */
    public static File putFile(String relativePath, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** A silent 8 kHz mono 8-bit WAV whose header tells a duration of ms; the player learns it too. */
    public static File putWav(String relativePath, int ms) throws IOException {
        int dataSize = 8 * ms;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataSize);
        File file = putFile(relativePath, wav.array());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /** Indexes what external storage holds now and serves it as the "media" provider. */
    public static void startMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts the app as Android does and returns the screen it shows once the splash is over. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(Duration.ofSeconds(2));
        return follow(splash);
    }

    /** Picks an item of the dashboard's side drawer and returns the screen it starts. */
    public static <T extends Activity> T fromDrawer(DashboardActivity dashboard, int itemId) {
        NavigationView navigation = dashboard.findViewById(R.id.navView);
        dashboard.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        return follow(dashboard);
    }

    /** Starts the activity that the given one asked Android to start, or returns it as it is. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return (T) from;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            T activity = (T) Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
