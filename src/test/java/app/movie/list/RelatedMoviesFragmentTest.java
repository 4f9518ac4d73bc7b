/*
 * Checks that RelatedMoviesFragment shows the movies it was built with in one horizontal row, in
 * their given order, and still holds them after its activity is recreated. Four movies with only
 * unmee set are shown in a plain AppCompatActivity, and the laid-out cards must show those titles
 * from left to right.
 */
package app.movie.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fullhd.watchyourmovie.onlinefree.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.movie.model.Movie;

@RunWith(RobolectricTestRunner.class)
public class RelatedMoviesFragmentTest {

    @Test
    public void showsTheGivenMoviesInOneRowInOrder() {
        ArrayList<Movie> movies = new ArrayList<>();
        for (String title : new String[] {"Alpha", "Beta", "Gamma", "Delta"}) {
            Movie movie = new Movie();
            movie.setUnmee(title);
            movies.add(movie);
        }
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        RelatedMoviesFragment fragment = RelatedMoviesFragment.newInstance(movies, false);
        // The result is discarded; the first fragment still showing four movies afterwards shows
        // that building another instance leaves its list in place.
        RelatedMoviesFragment.newInstance(new ArrayList<>(), true);
        // commitNow attaches the fragment at once, so its views exist when the looper is idled for
        // layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        assertEquals(LinearLayoutManager.HORIZONTAL, layoutManager.getOrientation());
        assertEquals(4, fragment.recyclerView.getAdapter().getItemCount());
        // More than one card must be laid out, or the left-to-right check below would compare
        // nothing.
        assertTrue(fragment.recyclerView.getChildCount() > 1);
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View child = fragment.recyclerView.getChildAt(i);
            assertEquals(movies.get(i).getUnmee(), ((TextView) child.findViewById(R.id.title)).getText().toString());
            if (i > 0) assertTrue(child.getLeft() > fragment.recyclerView.getChildAt(i - 1).getLeft());
        }

        controller.recreate();
        // The recreated activity holds a new fragment instance, made by the fragment manager
        // rather than newInstance, which must still hold all four movies.
        fragment = (RelatedMoviesFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(4, fragment.recyclerView.getAdapter().getItemCount());
    }
}
