/*
 * Builds the home screen: two buttons open the browser fragment or the settings activity, and text
 * labels and ring views show the download folder and the free and total space of internal and,
 * when found, external storage. External space is read from the "externalSdCard" location if
 * ExternalStorage reports one; otherwise, when external storage is available, it uses the path
 * taken from getExternalFilesDirs (on KitKat and later with at least two mounts) or the external
 * storage root. Sizes are computed in hundredths of 2^30 bytes and shown with two decimals. It
 * ends by showing the disclaimer while the "disclaimerFull" preference is true.
 */
package com.evmetia.xxvideodownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmetia.xxvideodownloader.activity.PreferencesActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class HomeFragment extends Fragment {
    ColorfulRingProgressView internalcprv;
    ColorfulRingProgressView externalcprv;
    private SharedPreferences settings;

    private String folderString;
    private File folderFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        v.findViewById(R.id.fab_browser).setOnClickListener(new BrowserClickListener());
        v.findViewById(R.id.fab_settings).setOnClickListener(new SettingsClickListener());

        TextView folder = (TextView) v.findViewById(R.id.folder);
        TextView textInternalSpace = (TextView) v.findViewById(R.id.textFreeInternalSpace);
        TextView internalSpace = (TextView) v.findViewById(R.id.internalSpace);
        internalcprv = (ColorfulRingProgressView)v.findViewById(R.id.progress1);
        TextView textExternalSpace = (TextView) v.findViewById(R.id.textFreeExternalSpace);
        TextView externalSpace = (TextView) v.findViewById(R.id.externalSpace);
        externalcprv = (ColorfulRingProgressView)v.findViewById(R.id.progress2);

        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");

        Boolean isSDPresent = ExternalStorage.isAvailable();
        // f stays null below KitKat or when the lookup throws, which later selects the external
        // storage root.
        ArrayList<File> f = null;
        String sdPath = ""; // external sd card location

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                f = Utils.getMounts();
                File[] externalCacheDirs = getActivity().getExternalFilesDirs(null);
                // Only the last entry survives the loop; "/storage/sdcard1/Android/data/pkg/files"
                // becomes "/storage/sdcard1". An exception part way through leaves sdPath at
                // whatever it held when the exception was thrown.
                for (File file : externalCacheDirs) {
                    sdPath = file.getPath().split("/Android")[0];
                }
            }
        } catch (Exception e) {
            Log.e("SD ", "SD NOT FOUND");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/All Video Downloader");

        double spazioLiberoInterno = getAvailableInternalMemorySize();
        double spazioTotaleInterno = getTotalInternalMemorySize();

        // Example: 5,368,709,120 free bytes give 500.0, shown as 500 / 100.0 = "5.0 Gb"; with a
        // total of 2000.0 the free share is 25%.
        internalSpace.setText((int)spazioLiberoInterno / 100.0 + " Gb  " + "\n(" + (int)((spazioLiberoInterno * 100) / spazioTotaleInterno) + "%)");
        // The ring shows the used share, so 25% free draws 75.
        internalcprv.setPercent(100 - (int)((spazioLiberoInterno * 100) / spazioTotaleInterno));

        if (externalSdCard != null) {
            textExternalSpace.setVisibility(View.VISIBLE);
            externalSpace.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);

            // Same hundredths-of-2^30 unit as the internal figures.
            double spazioLiberoEsterno = externalSdCard.getFreeSpace() / 1.073741824E07;
            double spazioTotaleEsterno = externalSdCard.getTotalSpace() / 1.073741824E07;

            // A total of 0 (an unmounted card) would make the percent NaN.
            if (spazioTotaleEsterno == 0) {
                externalSpace.setText("No SD Card available");
            } else {
                externalcprv.setPercent(100 - (int)((spazioLiberoEsterno * 100) / spazioTotaleEsterno));
                externalSpace.setText((int)spazioLiberoEsterno / 100.0 + " Gb " + "\n(" + (int)((spazioLiberoEsterno * 100) / spazioTotaleEsterno) + "%)");
            }
        } else if (isSDPresent) {
            textExternalSpace.setVisibility(View.VISIBLE);
            externalSpace.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);

            // Two or more mounts are treated as meaning a second volume exists, so its derived
            // path is measured instead of the primary root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && f != null && f.size() >= 2) {
                folderFile = new File(sdPath);
            } else {
                folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            double spazioLiberoEsterno = folderFile.getFreeSpace() / 1.073741824E07;
            double spazioTotaleEsterno = folderFile.getTotalSpace() / 1.073741824E07;

            // The message appears only when both figures are zero.
            if (spazioTotaleEsterno == 0 && spazioLiberoEsterno == 0) {
                externalSpace.setText("No SD Card available");
            } else {
                externalcprv.setPercent(100 - (int)((spazioLiberoEsterno * 100) / spazioTotaleEsterno));
                externalSpace.setText((int)spazioLiberoEsterno / 100.0 + " Gb " + "\n(" + (int)((spazioLiberoEsterno * 100) / spazioTotaleEsterno) + "%)");
            }
        }

        folder.setText(folderString);

        controllaVisita();

        return v;
    }

    class BrowserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The fragment is tagged "BROWSER" and the transaction adds nothing to the back stack.
            transaction.replace(R.id.container, new BrowserFragment(), "BROWSER");
            transaction.commit();
        }
    }

    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), PreferencesActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The cast to long makes the block product 64-bit, so large volumes do not overflow int before
     * the division.
     */
    public static double getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        /*/1,073,741,824 = GigaBytes*/
        return (stat.getAvailableBlocks() * (long) stat.getBlockSize() / 1.073741824E07);
    }

    public static double getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        /*/1,073,741,824 = GigaBytes*/
        return (stat.getBlockCount() * (long) stat.getBlockSize() / 1.073741824E07);
    }

    /**
     * getBoolean defaults to true, so the disclaimer shows until the flag is stored as false; the
     * editor passed in is uncommitted, so any change depends on Utils.alertboxDisclaimerFull
     * committing it.
     */
    private void controllaVisita() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = settings.edit();

        if(settings.getBoolean("disclaimerFull", true)) {
            Utils.alertboxDisclaimerFull(getActivity(), edit);
        }
    }
}
