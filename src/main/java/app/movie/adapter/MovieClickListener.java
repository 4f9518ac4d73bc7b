package app.movie.adapter;

/**
 * Handed to MovieAdapter by the screens that show its movies.
 */
public interface MovieClickListener {
}
