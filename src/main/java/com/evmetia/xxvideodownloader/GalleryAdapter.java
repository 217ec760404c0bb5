/*
 * Binds each GalleryModel in the given list to a cell inflated from item_gallery, filling a
 * thumbnail and two text views, and makes a tap send an ACTION_VIEW intent for that model's Uri.
 * The adapter keeps the caller's list and reads it on every bind and count, so changes to that
 * list show once the caller notifies the adapter. Each bind builds the thumbnail again from the
 * model's file path.
 */
package com.evmetia.xxvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells for the video list: a thumbnail, the model's name and its file name. A tap opens the
 * file with the app that handles its MIME type.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always see the caller's
     * current contents.
     */
    private final ArrayList<GalleryModel> items;

    public GalleryAdapter(Context context, ArrayList<GalleryModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; parent is passed so the
        // layout params of item_gallery's root still apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GalleryModel model = items.get(position);
        holder.name.setText(model.getName());
        holder.filename.setText(model.getFilename());
        // createVideoThumbnail returns null when the path cannot be decoded, such as a missing
        // file or a non-video. A recycled holder keeps its last image, so both branches set one or
        // an old thumbnail would show.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(model.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_video_placeholder);
        }
        // A new listener on each bind captures this position's model, so a recycled holder opens
        // the file it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(model.getUri(), Utils.getMimeType(model.getUri().toString()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once when the cell is created, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView filename;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            name = (TextView) itemView.findViewById(R.id.name);
            filename = (TextView) itemView.findViewById(R.id.filename);
        }
    }
}
