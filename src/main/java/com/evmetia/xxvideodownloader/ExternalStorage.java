package com.evmetia.xxvideodownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * External storage locations: "sdCard" is the primary external storage, "externalSdCard" a second
 * mounted volume when there is one.
 */
public class ExternalStorage {

    public static boolean isAvailable() {
        return Utils.isExternalStorageAvailable();
    }

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<>();
        ArrayList<File> mounts = Utils.getMounts();
        // Needs at least one mount: on an empty list get(0) throws IndexOutOfBoundsException.
        locations.put("sdCard", mounts.get(0));
        // "externalSdCard" is present only when a second mount exists.
        if (mounts.size() >= 2) {
            locations.put("externalSdCard", mounts.get(1));
        }
        return locations;
    }
}
