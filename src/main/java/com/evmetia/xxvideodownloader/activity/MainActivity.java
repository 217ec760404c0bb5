/*
 * Shows HomeFragment in R.id.container on a fresh start, then swaps the container's fragment when
 * the home or videos menu entry is chosen. Each choice builds a new fragment instance.
 */
package com.evmetia.xxvideodownloader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evmetia.xxvideodownloader.HomeFragment;
import com.evmetia.xxvideodownloader.R;
import com.evmetia.xxvideodownloader.VideoListFragment;

/**
 * Launcher activity. It hosts the home, browser and video list fragments in R.id.container, with
 * the banner placeholder below them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a re-creation the fragment manager restores the fragment it held, and adding
        // another would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.menu_home) {
            fragment = new HomeFragment();
        } else if (item.getItemId() == R.id.menu_videos) {
            fragment = new VideoListFragment();
        } else {
            // Any other id goes to the superclass, whose result is returned as the handled flag.
            return super.onOptionsItemSelected(item);
        }
        // replace keeps one fragment in the container; with no back stack entry, back does not
        // return to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }
}
