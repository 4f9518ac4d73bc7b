/*
 * Shows a horizontal row of related movies handed in by the caller. newInstance packs the list and
 * an auto-play flag into the arguments, and onCreateView unpacks them into a MovieAdapter in its
 * "related" mode.
 */
package app.movie.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.movie.adapter.MovieAdapter;
import app.movie.adapter.MovieClickListener;
import app.movie.model.Movie;

import com.featureds.contris.ItemOffsetDecoration;
import com.fullhd.watchyourmovie.onlinefree.R;

import java.util.ArrayList;

public class RelatedMoviesFragment extends Fragment {
    /**
     * Each instance reads these from its own arguments, which outlive a rebuilt view and a
     * restored process.
     */
    ArrayList<Movie> relatedMovies;
    public Boolean autoPlay = false;
    MovieAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * The list goes into the Bundle through putSerializable, so each Movie in it must be
     * serializable for the arguments to be saved.
     */
    public static RelatedMoviesFragment newInstance(ArrayList<Movie> related, Boolean autoPlayed) {
        RelatedMoviesFragment fragment = new RelatedMoviesFragment();
        Bundle args = new Bundle();
        args.putSerializable("related", related);
        args.putBoolean("auto_play", autoPlayed);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast is unchecked, and getSerializable returns null if "related" was never stored,
        // so the adapter would get a null list.
        relatedMovies = (ArrayList<Movie>) getArguments().getSerializable("related");
        autoPlay = getArguments().getBoolean("auto_play");
        View view = inflater.inflate(R.layout.mouvutwntytri, container, false);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        // A horizontal linear layout keeps the related movies in one scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        ItemOffsetDecoration decoration = new ItemOffsetDecoration(getActivity(), R.dimen.offsets);
        recyclerView.addItemDecoration(decoration);
        // Built from the list that was handed to newInstance.
        adapter = new MovieAdapter(getActivity(), relatedMovies, "related", autoPlay);
        adapter.notifyItemChanged(15);
        recyclerView.setAdapter(adapter);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Notifying before scheduleLayoutAnimation lets the fall-down animation play on the first
        // layout of the row.
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        // The anonymous listener overrides nothing, so clicks get whatever MovieClickListener
        // supplies by default.
        adapter.setMovieClickListener(new MovieClickListener() {
        });

        return view;
    }
}
