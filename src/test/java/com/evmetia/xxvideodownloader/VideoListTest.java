/*
 * Tests the list of files in the default download folder reached from MainActivity's videos menu:
 * order, grid shape, cell text, tap to open, the empty state, pull to refresh and the kept scroll
 * position. Each test accepts the disclaimer and launches the app, and files get chosen
 * modification times to fix their order.
 */
package com.evmetia.xxvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private File folder;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.disclaimerAccepted();
        folder = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
        activity = AppStart.launch().get();
    }

    /**
     * Creates an empty file with the given modification time in milliseconds since the epoch. The
     * folder is only made here, so a test that adds no files sees it missing.
     */
    private File video(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** Opens the list from MainActivity's "Videos" menu entry. */
    private RecyclerView openVideos() {
        // Idling runs the replace transaction, so recycler_view is in the activity when it is
        // looked up.
        shadowOf(activity).clickMenuItem(R.id.menu_videos);
        ShadowLooper.idleMainLooper();
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static String cellText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void filesShowNewestFirstInTwoColumnsAndOpenOnTap() throws Exception {
        video("old.mp4", 1000000000000L);
        File newest = video("new.mp4", 1600000000000L);
        video("middle.3gp", 1300000000000L);
        // Registered so the MIME lookup for .mp4 gives "video/mp4" and the open intent carries a
        // type.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        RecyclerView list = openVideos();

        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        // Files come newest first by modification time, and the name is "Saved Stories: " plus the
        // 1-based position, so row 0 reads 1 and row 2 reads 3.
        assertEquals("Saved Stories: 1", cellText(list, 0, R.id.name));
        assertEquals("new.mp4", cellText(list, 0, R.id.filename));
        assertEquals("middle.3gp", cellText(list, 1, R.id.filename));
        assertEquals("Saved Stories: 3", cellText(list, 2, R.id.name));
        assertEquals("old.mp4", cellText(list, 2, R.id.filename));
        assertEquals(View.GONE, activity.findViewById(R.id.noimagetxt).getVisibility());

        // A tap on the newest cell must start ACTION_VIEW with the file's Uri and its MIME type.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(newest), open.getData());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void noRecordShowsForAnEmptyOrMissingFolder() throws Exception {
        // setUp does not create the folder; both a missing folder and an existing empty one must
        // show the no-record text.
        assertFalse(folder.exists());
        openVideos();
        TextView noRecord = (TextView) activity.findViewById(R.id.noimagetxt);
        assertEquals(View.VISIBLE, noRecord.getVisibility());
        assertEquals("No Record!!!", noRecord.getText().toString());

        folder.mkdirs();
        // Going home and back builds a new list fragment that reads the folder again.
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        openVideos();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noimagetxt).getVisibility());
    }

    @Test
    public void pullToRefreshShowsNewFiles() throws Exception {
        video("first.mp4", 1000000000000L);
        RecyclerView list = openVideos();
        video("second.mp4", 1600000000000L);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRecyclerView);
        // SwipeRefreshLayout keeps its listener private; reflection reaches it to fake a pull
        // without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The list reloads at once, showing two files, while the spinner stays on for a delay that
        // ends within 2 s and is followed by the "Refreshed!" toast.
        assertTrue(swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(swipe.isRefreshing());
        assertEquals("Refreshed!", ShadowToast.getTextOfLatestToast());

        // Leaving the list before the spinner stops.
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Leaving before the delay ends shows no second toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void scrollPositionSurvivesLeavingAndReopeningTheList() throws Exception {
        // 40 files one second apart give a fixed order and enough rows to scroll.
        for (int i = 0; i < 40; i++) {
            video("clip" + i + ".mp4", 1000000000000L + i * 1000L);
        }
        RecyclerView list = openVideos();
        list.scrollToPosition(30);
        ShadowLooper.idleMainLooper();
        int first = ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue("scrolled: " + first, first > 10);

        shadowOf(activity).clickMenuItem(R.id.menu_home);
        ShadowLooper.idleMainLooper();
        RecyclerView reopened = openVideos();
        // The reopened list must start at the same first visible row, so the position outlives the
        // fragment instance.
        assertEquals(first, ((GridLayoutManager) reopened.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
