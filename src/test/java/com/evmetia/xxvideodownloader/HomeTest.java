/*
 * Tests the home screen shown at launch: the first-run disclaimer and help dialogs, the folder and
 * storage figures, and the jump to settings when the folder cannot be written. Each launch goes
 * through AppStart, so it starts from the manifest's launcher activity.
 */
package com.evmetia.xxvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evmetia.xxvideodownloader.activity.PreferencesActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartShowsDisclaimerUntilAcceptedThenHelp() throws Exception {
        // disclaimerAccepted is not called, so fresh preferences make the full disclaimer show.
        AppStart.launch();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(AppStart.context().getString(R.string.disclaimer_full), shadowOf(disclaimer).getMessage().toString());

        // The neutral button saves "disclaimerFull" as false and then opens the help dialog.
        disclaimer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppStart.context()).getBoolean("disclaimerFull", true));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppStart.context().getString(R.string.helpTitle), shadowOf(help).getTitle().toString());
        assertTrue(help.isShowing());

        // After the reset, a second launch with the flag saved shows no dialog at all.
        ShadowAlertDialog.reset();
        AppStart.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void showsFolderSettingAndInternalAndExternalSpace() throws Exception {
        AppStart.disclaimerAccepted();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("downloadFolder", "/sdcard/Movies").commit();
        // 4 GiB in all, 1 GiB free: 25% free, the ring shows 75% used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144 * 4, 262144, 262144);
        // A mounted state makes external storage count as available, so the external figures are
        // filled in and shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = AppStart.launch().get();

        assertEquals("/sdcard/Movies", ((TextView) activity.findViewById(R.id.folder)).getText().toString());
        // The 1 GiB free is shown as "1.0 Gb" with the free share, 25%, in parentheses; the ring
        // gets the used share, 100 - 25 = 75.
        assertEquals("1.0 Gb  \n(25%)", ((TextView) activity.findViewById(R.id.internalSpace)).getText().toString());
        assertEquals(75f, ((ColorfulRingProgressView) activity.findViewById(R.id.progress1)).getPercent(), 0f);

        TextView external = (TextView) activity.findViewById(R.id.externalSpace);
        assertEquals(View.VISIBLE, external.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textFreeExternalSpace).getVisibility());
        // The test does not fix the external sizes, so only the format is matched, and the second
        // ring must read 100 minus the free percent.
        Matcher figures = Pattern.compile("\\d+\\.\\d+ Gb \n\\((\\d+)%\\)").matcher(external.getText());
        assertTrue(external.getText().toString(), figures.matches());
        ColorfulRingProgressView ring2 = (ColorfulRingProgressView) activity.findViewById(R.id.progress2);
        assertEquals(View.VISIBLE, ring2.getVisibility());
        assertEquals(100 - Integer.parseInt(figures.group(1)), ring2.getPercent(), 0f);
    }

    @Test
    public void externalFiguresStayHiddenWithoutExternalStorage() throws Exception {
        AppStart.disclaimerAccepted();
        // Removed storage leaves the external text and second ring hidden.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity activity = AppStart.launch().get();

        assertEquals(View.GONE, activity.findViewById(R.id.externalSpace).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress2).getVisibility());
    }

    @Test
    public void unwritableFolderSendsTheUserToSettings() throws Exception {
        AppStart.disclaimerAccepted();
        Activity activity = AppStart.launch().get();
        // The folder is not created in this test, and the check is expected to start
        // PreferencesActivity.
        Utils.isFolderWritable(activity);

        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
