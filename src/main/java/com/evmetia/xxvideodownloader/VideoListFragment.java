/*
 * Shows the files of a fixed folder on external storage as a two-column grid, newest first, or a
 * "No Record!!!" text when the folder is empty. getData lists and sorts the files into
 * GalleryModel items, and setUpRecyclerView wraps them in a fresh GalleryAdapter, both when the
 * view is created and on each swipe-to-refresh. The grid's scroll position is saved into a static
 * Bundle in onPause and applied again in onResume.
 */
package com.evmetia.xxvideodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout recyclerLayout;
    AdView mAdView;

    TextView norecord;

    private File files[];

    private RecyclerView.LayoutManager mLayoutManager;
    private GalleryAdapter recyclerViewAdapter;
    /**
     * Static, so the saved state outlives the fragment instance; onPause writes it and onResume
     * restores it.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRecyclerView);

        norecord = (TextView) view.findViewById(R.id.noimagetxt);

        initComponents();
        setUpRecyclerView();
        return view;
    }

    private void setUpRecyclerView() {
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // A new adapter is built on every call, so a refresh re-lists the folder instead of
        // updating the old list.
        recyclerViewAdapter = new GalleryAdapter(getActivity(), getData());
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

    }

    private ArrayList<GalleryModel> getData() {
        final ArrayList<GalleryModel> imageItems = new ArrayList<>();
        int i = 0;


        File mediastorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All Video Downloader");
        // listFiles returns null for a missing folder, which lists as no file.
        files = mediastorageDir.listFiles();
        if (files == null) files = new File[0];

        try {
            // Sorting before the loop makes item numbering and grid order follow modification
            // time, newest first.
            Arrays.sort(files, new NewestFirstComparator());
            for (File file : files) {
                GalleryModel model = new GalleryModel("", Uri.EMPTY, "", "");
                // The pre-increment makes the first item "Saved Stories: 1", and it leaves i one
                // past the current index.
                model.setName("Saved Stories: " + ++i);

                model.setFilename(file.getName());
                model.setUri(Uri.fromFile(file));
                // Because i was already incremented, files[i - 1] is the same file as the loop
                // variable.
                model.setPath(files[i - 1].getAbsolutePath());
                imageItems.add(model);
            }

            // When the list is empty only the text is shown; the grid's visibility is left as it
            // was.
            if (imageItems.size() == 0) {
                norecord.setVisibility(View.VISIBLE);
                norecord.setText("No Record!!!");
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                norecord.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageItems;
    }

    private void initComponents() {
        recyclerLayout.setOnRefreshListener(new RefreshListener());
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            recyclerLayout.setRefreshing(true);
            setUpRecyclerView();
            // The listing is rebuilt synchronously above, so this delay only keeps the spinner
            // visible for two seconds before the toast.
            new android.os.Handler().postDelayed(new RefreshDoneTask(), 2000);
        }

        class RefreshDoneTask implements Runnable {
            @Override
            public void run() {
                recyclerLayout.setRefreshing(false);
                // No toast once the list has been left within the two seconds.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Refreshed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class NewestFirstComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            // Comparing instead of subtracting the long timestamps avoids any int overflow; a file
            // modified later sorts first, and equal times return 0.
            if (((File) object1).lastModified() > ((File) object2).lastModified()) {
                return -1;
            } else if (((File) object1).lastModified() < ((File) object2).lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if (recyclerView != null) {
            // Save state
            mBundleRecyclerViewState = new Bundle();
            if (recyclerView.getLayoutManager() != null) {
                // The layout manager's own saved state holds the scroll position, which onResume
                // gives back to the same grid.
                mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, recyclerView.getLayoutManager().onSaveInstanceState());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            // recyclerView is set in onCreateView, which the fragment lifecycle runs before
            // onResume; state saved by an earlier instance is also applied, because the bundle is
            // static.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

}
