/*
 * Tests the screen that takes a link from a VIEW or SEND intent. It shows the target folder and a
 * cleaned file name, asks for the download disclaimer or an overwrite confirmation, then queues
 * the file with DownloadManager, or copies it itself when DownloadManager takes no request. Each
 * test accepts the first-run disclaimer and creates the default download folder on external
 * storage; queued requests are read back from the shadow DownloadManager.
 */
package com.evmetia.xxvideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmetia.xxvideodownloader.activity.VideoDownloaderBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    /**
     * "%" and "!" are stripped from the last path segment, so this link is expected to get the
     * name "My20clip.mp4".
     */
    private static final String LINK = "http://example.com/v/My%20clip!.mp4";
    private File folder;

    @Before
    public void setUp() {
        AppStart.disclaimerAccepted();
        // The default folder when no "downloadFolder" preference is set; assertQueued checks
        // destinations inside it.
        folder = new File(Environment.getExternalStorageDirectory(), "All Video Downloader");
        folder.mkdirs();
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static VideoDownloaderBrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoDownloaderBrowserActivity.class, intent).setup().get();
    }

    private static String text(VideoDownloaderBrowserActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void agreeToDownloadDisclaimer(boolean remember) {
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        ((CheckBox) disclaimer.findViewById(R.id.checkRemind)).setChecked(remember);
        // Button01 agrees; a checked checkRemind saves "disclaimerDownload" as false, so the
        // dialog is skipped next time.
        disclaimer.findViewById(R.id.Button01).performClick();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) AppStart.context().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void assertQueued(int count, String link, String name) {
        assertEquals(count, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(count - 1);
        assertEquals(link, shadowOf(request).getUri().toString());
        assertEquals("file://" + folder.getAbsolutePath() + "/" + name, shadowOf(request).getDestination().toString());
    }

    /**
     * Read by reflection so the test can tell whether the screen made a new interstitial object.
     */
    private static Object interstitial(VideoDownloaderBrowserActivity screen) throws Exception {
        Field field = VideoDownloaderBrowserActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(screen);
    }

    @Test
    public void viewLinkIsQueuedAfterTheDisclaimerThenAfterTheCountdown() throws Exception {
        VideoDownloaderBrowserActivity screen = open(view(LINK));
        assertEquals(folder.getAbsolutePath(), text(screen, R.id.textSaveFolder));
        assertEquals("My20clip.mp4", text(screen, R.id.editFileName));
        Object firstAd = interstitial(screen);

        screen.findViewById(R.id.startBtn).performClick();
        agreeToDownloadDisclaimer(true);
        assertQueued(1, LINK, "My20clip.mp4");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // No ad was loaded, so starting a download makes the screen request a fresh interstitial.
        assertNotSame("no ad was ready, so a new one is requested", firstAd, interstitial(screen));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("disclaimerDownload", true));

        // Clears the recorded dialog so a null latest dialog proves none was shown on the second
        // screen.
        ShadowDialog.reset();
        VideoDownloaderBrowserActivity again = open(view(LINK));
        again.findViewById(R.id.startBtn).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // With the disclaimer remembered, start begins a countdown in the button text: after 1 s
        // it reads 3 and nothing is queued yet; 3 s later the second request is queued and the
        // screen finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Download will start in: 3", ((Button) again.findViewById(R.id.startBtn)).getText().toString());
        assertEquals(1, downloads().getRequestCount());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertQueued(2, LINK, "My20clip.mp4");
        assertTrue(again.isFinishing());
    }

    @Test
    public void existingFileIsOverwrittenOnlyWhenConfirmed() throws Exception {
        new File(folder, "My20clip.mp4").createNewFile();
        VideoDownloaderBrowserActivity screen = open(view(LINK));

        screen.findViewById(R.id.startBtn).performClick();
        // An existing file of the same name raises the "exist"/"sure" dialog. The negative button
        // queues nothing and leaves the screen open; the positive button queues the download.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.exist), shadowOf(ask).getTitle().toString());
        assertEquals(screen.getString(R.string.sure), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, downloads().getRequestCount());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.startBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertQueued(1, LINK, "My20clip.mp4");
    }

    @Test
    public void sentLinkIsQueuedUnderTheEditedNameCleanedAgain() {
        // A SEND intent carries the link in EXTRA_TEXT; its last path segment becomes the
        // suggested name.
        VideoDownloaderBrowserActivity screen = open(send("https://example.com/files/talk.mp4"));
        assertEquals("talk.mp4", text(screen, R.id.editFileName));

        ((TextView) screen.findViewById(R.id.editFileName)).setText("my/talk?=1");
        // The edited name is cleaned again: "/", "?" and "=" are dropped, giving "mytalk1", and
        // the queued file gets ".mp4", so it is "mytalk1.mp4".
        screen.findViewById(R.id.startBtn).performClick();
        agreeToDownloadDisclaimer(false);
        assertQueued(1, "https://example.com/files/talk.mp4", "mytalk1.mp4");
        // An unchecked box leaves "disclaimerDownload" at its default of true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("disclaimerDownload", true));
    }

    @Test
    public void emptyOrBlankLinkShowsTheErrorWhoseCloseEndsTheScreen() {
        // An empty VIEW link and a blank SEND text both show the noVideoLink error, whose neutral
        // button finishes the screen.
        for (Intent intent : new Intent[] {view(""), send(" ")}) {
            VideoDownloaderBrowserActivity screen = open(intent);
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error.isShowing());
            assertEquals("Error!", shadowOf(error).getTitle().toString());
            assertEquals(screen.getString(R.string.noVideoLink), shadowOf(error).getMessage().toString());

            error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void linkDownloadManagerRefusesIsCopiedByTheBuiltInDownloader() throws Exception {
        // 3000 bytes in a shifting pattern, so a cut or shifted copy fails the array comparison.
        byte[] video = new byte[3000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7);
        }
        File source = new File(AppStart.context().getCacheDir(), "source.mp4");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(video);
        }
        // Runs AsyncTask work inline, so the copy is complete when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoDownloaderBrowserActivity screen = open(view(Uri.fromFile(source).toString()));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);

        screen.findViewById(R.id.startBtn).performClick();
        agreeToDownloadDisclaimer(false);
        assertEquals(0, downloads().getRequestCount());
        File copy = new File(folder, "source.mp4");
        assertArrayEquals(video, Files.readAllBytes(copy.toPath()));

        // The progress updates come before the end of the copy, which clears the notification.
        for (int task = 0; task < 10 && shadowOf(notifications).size() == 0; task++) {
            // Runs posted tasks one at a time, at most ten, until the progress notification
            // appears, so it is seen before the end of the copy clears it.
            ShadowLooper.runMainLooperOneTask();
        }
        assertEquals(1, shadowOf(notifications).size());
        // Running what remains delivers the success toast with the copy's full path.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.downloadOk) + " " + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // A missing source file makes the copy fail and show the downloadProblem toast.
        File missing = new File(AppStart.context().getCacheDir(), "missing.mp4");
        open(view(Uri.fromFile(missing).toString())).findViewById(R.id.startBtn).performClick();
        agreeToDownloadDisclaimer(false);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.downloadProblem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileNameRules() {
        // Entries named a.mp4 and b.mp4 are made in the folder before the names are derived.
        new File(folder, "a.mp4").mkdir();
        new File(folder, "b.mp4").mkdir();
        String longName = "abcdefghijklmnopqrstuvwxyzabcdefghijklmn";
        // The text after the last "/" is used even when an earlier segment has the extension,
        // giving "play.mp4"; a 40-letter name is expected to become "File_2.mp4"; "%", "&", "!",
        // "?", "=" and "@" are removed, query text included, giving "abcdefg.mp4".
        String[][] cases = {
                {"http://example.com/watch.mp4/play", "play.mp4"},
                {"http://example.com/" + longName + ".mp4", "File_2.mp4"},
                {"http://example.com/a%b&c!d?e=f@g.mp4", "abcdefg.mp4"},
        };
        for (String[] c : cases) {
            // The link doubles as the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], text(open(view(c[0])), R.id.editFileName));
        }
    }

    @Test
    public void backClosesTheScreen() {
        VideoDownloaderBrowserActivity screen = open(view(LINK));
        // Back finishes the screen without starting anything.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
