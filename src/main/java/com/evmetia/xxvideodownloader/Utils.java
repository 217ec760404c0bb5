/*
 * Utility methods shared by the app: stream and string helpers, file-name and extension parsing,
 * storage and mount discovery, package lookups, disclaimer and help dialogs, and AdMob banner and
 * interstitial setup. The members are static and hold no shared state apart from the public
 * mutable fields, so calls can happen in any order. The disclaimer dialog leads into the help
 * dialog when accepted. initAds wires a listener that reloads the interstitial after each close,
 * so showInterstitialAd finds an ad loaded on later calls once a load has succeeded.
 */
package com.evmetia.xxvideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evmetia.xxvideodownloader.activity.PreferencesActivity;
import com.evmetia.xxvideodownloader.activity.StartAdActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Class Utils.
 */
public class Utils {

    /**
     * Public and mutable, so any class can replace the value that getTargetMarket returns.
     */
    public static String TARGET_MARKET = "GooglePlay";

    /**
     * Public mutable counters shared across the whole process; nothing in this class reads or
     * changes them.
     */
    public static int displayCount = 3;
    public static int counterMain = 0;
    public static int counterFirstTime = 0;


    /*
     * copy the input stream into the output stream; stops silently on error
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        // Each pass copies at most this many bytes, and the last chunk may be shorter.
        final int bufferSize = 1024;
        try {
            byte[] bytes = new byte[bufferSize];
            for (;;) {
                int count = is.read(bytes, 0, bufferSize);
                // read returns -1 only at end of stream; a 0-byte read just loops again.
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    public static String getTargetMarket() {
        return TARGET_MARKET;
    }

    /**
     * parseInt rejects decimals, empty input, null and values outside the int range, so "12" gives
     * true while "1.5" and "3000000000" give false.
     */
    public static boolean isInteger(String value) {
        boolean isInt = false;
        try {
            Integer.parseInt(value);
            isInt = true;
        } catch (Exception e) {
            isInt = false;
        }
        return isInt;
    }

    /**
     * Despite the name, this returns the versionName of the hard-coded package rather than its
     * version code; it is null when the context is null or the package lookup fails.
     */
    public static String getAppVersionCode(Context context) {
        String version = null;
        if (context != null) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.evmetia.xxvideodownloader", 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return version;
    }
    /*
     * get current sdk version
     *
     */

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /*
     * normalizza stringa per download
     *
     */

    public static String normalizzaStringaPerDownload(String stringaIniziale) {

        // The input must not be null, because ltrim calls length() on it.
        Log.i("normalizzaStringaInizio", stringaIniziale);
        String stringaNormalizzata = stringaIniziale;
        // Whitespace is trimmed first and the listed characters are removed afterwards, so " a&b?
        // " becomes "ab".
        stringaNormalizzata = ltrim(stringaNormalizzata);
        stringaNormalizzata = rtrim(stringaNormalizzata);
        stringaNormalizzata = stringaNormalizzata.replace("%", "");
        stringaNormalizzata = stringaNormalizzata.replace("&", "");
        stringaNormalizzata = stringaNormalizzata.replace("!", "");
        stringaNormalizzata = stringaNormalizzata.replace("?", "");
        stringaNormalizzata = stringaNormalizzata.replace("=", "");
        stringaNormalizzata = stringaNormalizzata.replace("@", "");

        Log.i("normalizzaStringaFine", stringaNormalizzata);

        return stringaNormalizzata;
    }

    /*
     * display full disclaimer alert
     */

    public static void alertboxDisclaimerFull(final Context con,
                                              final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con)
                .setMessage(R.string.disclaimer_full)
                .setTitle("FVD DISCLAIMER")
                .setIcon(R.drawable.ic_info_outline_black_24dp)
                .setCancelable(false)
                .setNeutralButton(con.getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Saving false here records acceptance; commit writes
                                // synchronously before the help dialog opens, and that help dialog
                                // never exits the app.
                                editor.putBoolean("disclaimerFull", false);
                                editor.commit();
                                alertboxHelp(con, con.getString(R.string.helpTitle),
                                        con.getString(R.string.help), false);

                            }
                        }
                )
                .setNegativeButton(con.getString(R.string.alertClose),
                        new Utils.ExitOnClickListener());

        // The message view exists only once the dialog is shown, so links in the disclaimer text
        // become clickable only after show().
        final AlertDialog alert = builder.show();

        ((TextView) alert.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Any button wired to this listener ends the whole process through System.exit, not just the
     * dialog.
     */
    static class ExitOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            System.exit(0);
        }
    }

    /*
     * display help alert, optionally exiting the app when closed
     */

    public static void alertboxHelp(final Context context, String title,
                                    String message, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message).setTitle(title).setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.alertClose),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Only a help dialog opened with exit set to true kills the
                                // process; otherwise the close button just dismisses it.
                                if (exit)
                                    System.exit(0);
                            }
                        }
                );

        builder.show();

    }

    /*
     * check if the directory set in the preferences is writable
     */

    public static void isFolderWritable(Activity activity) {
        Log.i("isFolderWritable", "---START---");
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        // The folder path is the external storage root joined with the "folder" preference, which
        // falls back to the default name when unset.
        File folder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/"
                + preferences.getString("folder", "All Video Downloader"));

        Log.i("isFolderWritable", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/"
                + preferences.getString("folder", "All Video Downloader"));

        // Only when the folder cannot be written does the user get sent to the settings screen; a
        // writable folder just logs.
        if (folder.canWrite())
            Log.i("isFolderWritable", folder.getAbsolutePath() + " WRITABLE");
        else {
            activity.startActivity(new Intent(activity, PreferencesActivity.class));
            Log.i("isFolderWritable", "---END---");
        }
    }

    /**
     * Returns null when MimeTypeMap finds no extension or knows no type for it.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Method get mounts.
     *
     * @return Mount points ArrayList
     */
    public static ArrayList<File> getMounts() {
        // The primary external storage directory always comes first, so the list is never empty
        // even when the mount command fails.
        ArrayList<File> out = new ArrayList<File>();
        out.add(Environment.getExternalStorageDirectory());
        String s = "";
        try {
            final java.lang.Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            // The command is waited on before any of its output is read; if it cannot start, s
            // stays empty and only the primary storage is returned.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // parse output
        final String[] lines = s.split("\n");
        for (String line : lines) {
            // Lines mentioning asec are skipped, and a line is kept only if it names vold, one of
            // the listed file systems, and rw, in any letter case.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    // In a line such as "/dev/block/vold/x /storage/sdcard1 vfat rw" only
                    // /storage/sdcard1 is added, since the token containing vold is dropped.
                    String[] pars = line.split(" ");
                    for (String x : pars) {
                        if (x.startsWith("/"))
                            if (!x.toLowerCase(Locale.US).contains("vold")) {
                                File vol = new File(x);
                                // File equality compares paths, so a mount point seen on several
                                // lines is added only once.
                                if (!out.contains(vol))
                                    out.add(vol);

                            }
                    }
                }
            }
        }
        Log.i("out", out.toString());

        return out;
    }//getMounts

    public static String ltrim(String source) {
        int i = 0;
        // An empty or all-whitespace string leaves i at the length, so the result is "".
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }


    public static String rtrim(String source) {
        // Scanning back from the last index to -1 makes an all-whitespace string return "",
        // through substring(0, 0).
        int i = source.length() - 1;
        while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0, i + 1);
    }


    public static String getFileExtension(String url) {
        // Matching uses contains anywhere in the URL and follows this list order, so "a.mp4?x.mp3"
        // yields ".mp3", because ".mp3" is checked before ".mp4".
        String[] filter = {".apk", ".mp3", ".ape", ".mp4", ".avi", ".wmv", ".wav",
                ".asf", ".mpg", ".3gp", ".amr", ".ogg", ".oga", ".ogv", ".wma",
                ".doc", ".ppt", ".pps", ".ppx", ".xls", ".chm", ".txt",
                ".zip", ".rar", ".pdf", ".mkv", ".swf", ".flv", ".pcs", ".mov"};

        for (int i = 0; i < filter.length; i++) {
            if (url.contains(filter[i])) {
                Log.i("getFileExtension", "Found - " + filter[i]);
                return filter[i];
            }

        }

        try {
            // The fallback takes the last dot plus the next three characters, so "clip.webm" gives
            // ".web"; no dot, or fewer than three characters after it, throws and yields "".
            return url.substring(url.lastIndexOf("."),
                    url.lastIndexOf(".") + 4);
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        }
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static boolean isPackageInstalled(String packagename,
                                             Context context) {
        try {
            // A NameNotFoundException is the only signal used here, so any package the
            // PackageManager can resolve counts as installed.
            context.getPackageManager().getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String ReadCPUinfo() {
        String s = "";
        try {
            final java.lang.Process process = new ProcessBuilder().command(
                    "/system/bin/cat", "/proc/cpuinfo").start();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Each chunk is also echoed to standard output as it is read; a failure to start
                // the process returns whatever was read so far, possibly "".
                System.out.println(new String(buffer, 0, read));
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static final DecimalFormat DF = new DecimalFormat("0.00");

    public static String getDownloadPerSize(long current, long total) {

        // Sizes are divided by 1024*1024 and printed to two decimals, so 1572864 and 10485760 give
        // "1.50M/10.00M".
        float currentM = (float) current / (1024 * 1024);
        float totalM = (float) total / (1024 * 1024);
        return DF.format(currentM) + "M/" + DF.format(totalM) + "M";
    }

    /**
     * Prefix.
     *
     * @param fileName
     *            the file name
     * @return the string
     */
    public static final String getPrefix(String fileName) {
        // The name must contain a dot; otherwise lastIndexOf gives -1 and substring throws.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     *
     * Suffix.
     *
     * @param fileName
     *            the file name
     * @return the string
     */
    public static final String getSuffix(String fileName) {
        // With no dot, lastIndexOf is -1, so the whole name is returned; "a.b.mp4" gives "mp4".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Converts dp to pixels, rounded by adding 0.5.
     *
     * @param resources
     * @param dp
     * @return
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The result stays a float, so the 0.5 rounds only when the caller casts it to int; 10dp
        // at density 2.0 gives 20.5, which becomes 20 as an int.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // Unlike dp2px, no 0.5 is added, and scaledDensity also follows the user's font-size
        // setting.
        return sp * scale;
    }

    public static InterstitialAd initAds(final Activity activity, final AdView mAdView) {

        // Add banner ad
        if (mAdView != null) {
            // The banner stays hidden until onAdLoaded makes it visible, so a failed load never
            // leaves an empty ad slot.
            mAdView.setVisibility(View.GONE);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                    "43DBDF2D470703548E6D51C2CE617457")
                    .addTestDevice("37453600EBBA6C94ADB736C7015A7F58")
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);

                }


            });
        }

        // Create an ad.

        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        // A non-empty id from StartAdActivity takes priority; otherwise the id comes from the
        // app's string resource.
        if (StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1 != null &&
                StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1.length() != 0) {

            mInterstitialAd
                    .setAdUnitId(StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1);
        } else {
            mInterstitialAd.setAdUnitId(activity.getString(R.string.interstitial_global_ad_unit_id));
        }


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next interstitial as soon as one closes means a later
                // showInterstitialAd call can find an ad ready.
                requestNewInterstitial(mInterstitialAd);
            }
        });
        requestNewInterstitial(mInterstitialAd);
        return mInterstitialAd;
    }

    public static void requestNewInterstitial(InterstitialAd mInterstitialAd) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("43DBDF2D470703548E6D51C2CE617457")
                .addTestDevice("D02CA7C9010EADC34E20FD0903F9BE5B")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Nothing is shown if either argument is null or no ad has finished loading; the call never
     * waits for a load.
     */
    public static void showInterstitialAd(Activity context, InterstitialAd mInterstitialAd) {

        if (context != null && mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

}
