/*
 * Holds the display name, Uri, file name and file system path of one listed file. GalleryAdapter
 * shows the name and file name, builds the thumbnail from the path and opens the Uri. The fields
 * are mutable, with no checks.
 */
package com.evmetia.xxvideodownloader;

import android.net.Uri;

/**
 * One downloaded file in the video list.
 */
public class GalleryModel {
    private String name;
    private Uri uri;
    private String filename;
    private String path;

    public GalleryModel(String name, Uri uri, String filename, String path) {
        this.name = name;
        this.uri = uri;
        this.filename = filename;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
