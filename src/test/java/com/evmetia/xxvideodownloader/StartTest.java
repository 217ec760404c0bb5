/*
 * Checks that the launcher intent opens MainActivity with HomeFragment in the container and the
 * banner visible. With no folder preference set, the folder text must show "All Video Downloader"
 * under external storage.
 */
package com.evmetia.xxvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evmetia.xxvideodownloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityOnHomeWithTheDownloadFolder() throws Exception {
        AppStart.disclaimerAccepted();
        Activity activity = AppStart.launch().get();

        assertTrue(activity instanceof MainActivity);
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Visible on home; BrowserTest expects it hidden once the browser replaces home.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All Video Downloader",
                ((TextView) activity.findViewById(R.id.folder)).getText().toString());
    }
}
