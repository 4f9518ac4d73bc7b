/*
 * Opens the movie list by adding a MovieListFragment for section 1 to the content area, only on a
 * first launch; after recreation the fragment manager restores the one already added.
 */
package com.fullhd.watchyourmovie.onlinefree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.movie.list.MovieListFragment;

/**
 * The launcher: shows the movies of section 1.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MovieListFragment.newInstance(1))
                    .commit();
        }
    }
}
