/*
 * Fills RecyclerView cards inflated from item_movie with the Movie objects of a list, one card per
 * element. onCreateViewHolder inflates a card, and its ViewHolder finds the card's three TextViews
 * once. onBindViewHolder then writes the unmee, ratun and yago values of the Movie at that
 * position into those views. getItemCount and onBindViewHolder both read whatever list is held at
 * the time, so the list last passed to the constructor or to setMovies decides what is shown.
 */
package app.movie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fullhd.watchyourmovie.onlinefree.R;

import java.util.ArrayList;

import app.movie.model.Movie;

/**
 * Shows each movie's title, rating and year in a card. The type ("home", "related") and the
 * auto-play flag come from the screens that list movies; this part shows both kinds alike.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<Movie> movies;
    private MovieClickListener clickListener;

    public MovieAdapter(Context context, ArrayList<Movie> movies, String type, Boolean autoPlay) {
        this.context = context;
        // The list is kept as given, not copied, so later changes to it reach the grid once the
        // adapter is notified.
        this.movies = movies;
    }

    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    public void setMovieClickListener(MovieClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_movie, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Movie movie = movies.get(position);
        holder.title.setText(movie.getUnmee());
        holder.rating.setText(movie.getRatun());
        holder.year.setText(movie.getYago());
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView rating;
        final TextView year;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            rating = view.findViewById(R.id.rating);
            year = view.findViewById(R.id.year);
        }
    }
}
