/*
 * Static helpers with no state of their own. One reads the theme choice from the SETTINGS_SP
 * preferences and applies it as AppCompat's default night mode. The others start activities that
 * share or open the app's store listing, the developer's store page or the privacy policy. Store
 * addresses are built from the running package name and from string resources.
 */
package com.fennodex.avplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {

    /**
     * Applies the theme saved by SettingsActivity: 0 follows the system, 1 is light and 2 is dark.
     */
    public static void setTheTheme(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE);
        // A missing or unrecognized value reaches the else branch, so the system setting is
        // followed by default.
        int selectedTheme = sharedPreferences.getInt("SELECTED_THEME", 0);
        if (selectedTheme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (selectedTheme == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the sharing app each time; only the store address is
        // shared.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void moreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + context.getString(R.string.developer_name)));
        context.startActivity(intent);
    }

    public static void privacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        context.startActivity(intent);
    }
}
