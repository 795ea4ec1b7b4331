/*
 * Robolectric tests for the About and Stream screens, reached from the dashboard's drawer. Before
 * each test, the store's billing service is replaced by a proxy that records every call and
 * answers null. The dashboard then starts with storage granted. click() presses a row, drains the
 * main looper and returns the intent the screen started, if any.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.ads.AdView;
import com.fennodex.avplayer.activities.AboutActivity;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.PlayStreamActivity;
import com.fennodex.avplayer.activities.StreamUrlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutStreamTest {

    /** What the billing client asked of the store app; the store answers nothing, so nothing is bought. */
    private final List<String> storeCalls = new ArrayList<>();
    private DashboardActivity dashboard;

    @Before
    public void startApp() {
        // Each call to the proxy is logged as its method name plus its argument list. Returning
        // null means every query and purchase request gets no answer.
        IInAppBillingService store = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    storeCalls.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return the proxy for this descriptor, so the
        // billing client calls it directly instead of through a remote binder.
        binder.attachInterface(store, "com.android.vending.billing.IInAppBillingService");
        // Robolectric hands this binder to any bindService call for the store's bind action and
        // package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), binder);
        // Storage and the media store are set up before launch, so the dashboard starts with them
        // in place.
        Device.grantStorage();
        Device.startMediaStore();
        dashboard = (DashboardActivity) Device.launch();
    }

    @Test
    public void aboutRowsOpenTheirPagesAndRemoveAdsAsksForThePurchase() {
        AboutActivity about = Device.fromDrawer(dashboard, R.id.nav_about);
        assertTrue(((ViewGroup) about.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // The row is gone from view, but performClick still runs its handler, which the later
        // check on it uses.
        assertEquals(View.GONE, about.findViewById(R.id.moreTv).getVisibility());

        // Sharing goes through a chooser, and the actual SEND intent is wrapped in its extra.
        Intent share = click(about, R.id.shareTv);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fennodex.avplayer", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/details?id=com.fennodex.avplayer", click(about, R.id.feedbackTv).getDataString());
        assertEquals(about.getString(R.string.privacy_policy_url), click(about, R.id.privacyTv).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=" + about.getString(R.string.developer_name),
                click(about, R.id.moreTv).getDataString());

        // Remove Ads starts no activity; it shows a confirmation dialog instead.
        assertNull(click(about, R.id.removeAdsTv));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Ads", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the billing client reach the proxy before the calls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // anyMatch is used because other billing calls are recorded too, and the prefix leaves any
        // further arguments unchecked.
        assertTrue(storeCalls.stream().anyMatch(call -> call.startsWith("getBuyIntent [3, com.fennodex.avplayer, remove_ads, inapp")));
        // The proxy answered null, so the product must still show as not purchased.
        assertFalse(about.bp.isPurchased(about.getString(R.string.product_id)));
    }

    @Test
    public void streamPlaysAValidUrlAndRefusesOthers() {
        StreamUrlActivity stream = Device.fromDrawer(dashboard, R.id.nav_stream);
        assertTrue(((ViewGroup) stream.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        EditText urlEt = stream.findViewById(R.id.urlEt);

        // Both an empty string and text that is not a URL are refused with the same toast, and no
        // screen starts.
        for (String url : new String[]{"", "not a url"}) {
            urlEt.setText(url);
            assertNull(click(stream, R.id.goBtn));
            assertEquals("Invalid url...", ShadowToast.getTextOfLatestToast());
        }

        // The surrounding spaces must be trimmed, as the URI check below expects the bare address.
        urlEt.setText(" http://example.com/live/stream.m3u8 ");
        stream.findViewById(R.id.goBtn).performClick();
        PlayStreamActivity player = Device.follow(stream);
        // The stream screen's VideoView is the first child of the content view.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/live/stream.m3u8", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /** Clicks a row and returns the screen it asked Android to start, if any. */
    private static Intent click(Activity screen, int id) {
        // The looper is drained so that click handlers posting their work have started their
        // activity before the check.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest recorded start off the queue; returns null when the click started
        // nothing.
        return shadowOf(screen).getNextStartedActivity();
    }
}
