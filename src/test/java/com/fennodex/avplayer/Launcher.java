package com.fennodex.avplayer;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app on Robolectric, the host here, as Android would start it: the files of the folder
 * named by -Dmedia (if any) go into external storage, the media store indexes them, the storage
 * permissions are granted, and SplashActivity is launched. Prints the screen then showing and the
 * texts its lists show. Left out of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) {
            FileUtils.copyDirectory(new File(media), Environment.getExternalStorageDirectory());
        }
        Device.startMediaStore();
        Device.grantStorage();
        Activity screen = Device.launch();
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println("  [list: " + ((RecyclerView) view).getAdapter().getItemCount() + " items]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
