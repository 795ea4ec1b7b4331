/*
 * Gives each of the four video adapters two known items and checks how its search filter narrows
 * and then restores its public list. Each check reads the list field straight after calling
 * filter, with no looper idling in between.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennodex.avplayer.adapters.AdapterVideo;
import com.fennodex.avplayer.adapters.AdapterVideoContinue;
import com.fennodex.avplayer.adapters.AdapterVideoFolder;
import com.fennodex.avplayer.adapters.AdapterVideoMost;
import com.fennodex.avplayer.models.ModelVideo;
import com.fennodex.avplayer.models.ModelVideoContinue;
import com.fennodex.avplayer.models.ModelVideoFolder;
import com.fennodex.avplayer.models.ModelVideoMost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The video lists' search: titles (folder names) holding the text in any case stay; no text shows all. */
@RunWith(RobolectricTestRunner.class)
public class VideoFiltersTest {

    @Test
    public void searchMatchesIgnoringCaseAndEmptyTextShowsAll() {
        Context context = RuntimeEnvironment.getApplication();

        ModelVideo day = new ModelVideo();
        day.setTITLE("Trip Day");
        ModelVideo zoo = new ModelVideo();
        zoo.setTITLE("Zoo");
        AdapterVideo videos = new AdapterVideo(context, Arrays.asList(day, zoo));
        // "ip d" is found inside "Trip Day" across the space once both are lowercased, so the
        // match is a substring anywhere in the title, not a word start.
        videos.getFilter().filter("ip d");
        assertEquals(Arrays.asList(day), videos.videoList);
        videos.getFilter().filter("");
        assertEquals(Arrays.asList(day, zoo), videos.videoList);

        // The second constructor argument is the name the folder filter matches; "dc" finds "DCIM"
        // whatever the case.
        ModelVideoFolder trip = new ModelVideoFolder("1", "Trip", "", "/a", "2");
        ModelVideoFolder dcim = new ModelVideoFolder("2", "DCIM", "", "/b", "1");
        AdapterVideoFolder folders = new AdapterVideoFolder(context, Arrays.asList(trip, dcim), null);
        folders.getFilter().filter("dc");
        assertEquals(Arrays.asList(dcim), folders.videoList);
        folders.getFilter().filter("");
        assertEquals(Arrays.asList(trip, dcim), folders.videoList);

        ModelVideoContinue recentA = new ModelVideoContinue("1", "a.mp4", "/a", "0", "0", "/");
        ModelVideoContinue recentB = new ModelVideoContinue("2", "b.mp4", "/b", "0", "0", "/");
        AdapterVideoContinue recent = new AdapterVideoContinue(context, Arrays.asList(recentA, recentB), null);
        recent.getFilter().filter("B.MP");
        assertEquals(Arrays.asList(recentB), recent.videoList);
        // A query that matches nothing leaves an empty list, not the full one.
        recent.getFilter().filter("x");
        assertEquals(0, recent.videoList.size());

        ModelVideoMost mostA = new ModelVideoMost("1", "a.mp4", "/a", "0", "0", "1", "/");
        ModelVideoMost mostB = new ModelVideoMost("2", "b.mp4", "/b", "0", "0", "1", "/");
        AdapterVideoMost most = new AdapterVideoMost(context, Arrays.asList(mostA, mostB));
        // Uppercase "A" finds "a.mp4" but not "b.mp4", which holds no "a" at all; this adapter
        // exposes its rows as mostVideoList rather than videoList.
        most.getFilter().filter("A");
        assertEquals(Arrays.asList(mostA), most.mostVideoList);
        most.getFilter().filter("");
        assertEquals(Arrays.asList(mostA, mostB), most.mostVideoList);
    }
}
