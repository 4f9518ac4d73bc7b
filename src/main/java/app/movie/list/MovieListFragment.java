/*
 * Shows one section's movies as a grid that grows a page at a time from a JSON list endpoint.
 * onCreateView builds the views and a base URL ending in the section number, then either starts
 * the first MoviesLoadTask or redisplays a list it already holds. The scroll listener asks for
 * later pages, and the rating, viewed and year buttons and cards replace the list with a sorted
 * first page. Every reply appends to the shared movies list and is shown through showMovies. A
 * sort choice calls resetMovies before its load, so replies still in flight for the old list are
 * dropped.
 */
package app.movie.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.movie.adapter.MovieAdapter;

import com.featureds.contris.ItemOffsetDecoration;
import com.featureds.contris.StringDecoder;
import com.featureds.contris.Utils;
import com.fullhd.watchyourmovie.onlinefree.ApiPathA;
import com.fullhd.watchyourmovie.onlinefree.ApiPathB;
import com.fullhd.watchyourmovie.onlinefree.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.movie.model.Movie;
import app.movie.model.ViewAnimUtil;
import app.movie.prefs.SettingsStore;

public class MovieListFragment extends Fragment {
    private static final String TAG = "ContentValues";

    /**
     * The one list every reply appends to and every adapter is built over. resetMovies swaps in a
     * new instance instead of clearing this one, and MoviesLoadTask compares against it by
     * reference to spot stale replies.
     */
    ArrayList<Movie> movies;
    Activity activity;
    MovieAdapter adapter;

    /**
     * Read from the arguments in onCreateView and appended at the end of every list URL, first
     * page and later pages alike.
     */
    int sectionNumber;
    /**
     * URL of the unsorted first page. The sort loaders append R.string.srt and a sort value to it;
     * later pages are built separately, with pageNumber inserted.
     */
    String baseUrl;

    /**
     * Refers to the same object as progressDialog, so onDestroy can dismiss it.
     */
    private DialogInterface dialog;

    /**
     * Created only while the fragment is added and has an activity, then added to the grid as its
     * item spacing.
     */
    ItemOffsetDecoration spacingDecoration;
    public RecyclerView recyclerView;
    LinearLayout progressLayout;
    LinearLayout loadingLayout;
    /**
     * Spinner dialog shown by showProgress only for the first load in onCreateView; every finished
     * task closes it through hideProgress.
     */
    ProgressDialog progressDialog;
    LinearLayout notFoundLayout;
    /**
     * Blocks the scroll listener from asking for another page while one is in flight. It is set
     * just before each page request and cleared when a later page is shown or fails, or when
     * resetMovies drops the list that the request was for.
     */
    boolean loadingMovies = false;

    FloatingActionButton rateFab;
    FloatingActionButton viewFab;
    FloatingActionButton yearFab;
    FloatingActionButton addFab;

    CardView rateCard;
    CardView viewedCard;
    CardView yearCard;

    private View rateLayout;
    private View viewLayout;
    private View yearLayout;
    private View backDrop;
    /**
     * Flipped by each toggleFabMenu call. resetMovies also calls toggleFabMenu, so picking a sort
     * from the open menu closes it.
     */
    private boolean filterMenuOpen = false;

    /**
     * Starts as "default" in onCreateView and is set to the rating, viewed or years string when a
     * sort is picked. The scroll listener matches it against those strings to choose the next
     * page's URL; any other value gets the unsorted URL.
     */
    String sortMode;
    /**
     * 0 means the first page, which showMovies treats by installing a new adapter. The scroll
     * listener raises it before each page request, a failed later page lowers it again, and
     * resetMovies returns it to 0.
     */
    int pageNumber = 0;

    /**
     * Read from the "KONTENTHOME" setting in onCreateView and handed to each new MovieAdapter.
     */
    private Boolean homeContentEnabled = false;
    LinearLayoutManager layoutManager;
    SettingsStore settings;

    private boolean pendingLoad = false;

    /**
     * Drives only the inline progrez layout; the dialog and the progrezz layout shown by
     * resetMovies are handled elsewhere.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Page 0 installs a new adapter, shows lyt_not_found when there are no movies and plays the
     * entry animation. Later pages take the other branch and hand the grown list to that adapter.
     */
    private void showMovies() {
        if (pageNumber == 0) {

            // A fresh adapter is built over the current list, so after resetMovies it points at
            // the new list rather than the one an older adapter held.
            adapter = new MovieAdapter(getActivity(), movies, "home", homeContentEnabled);
            recyclerView.setAdapter(adapter);
            if (adapter.getItemCount() == 0) {
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                notFoundLayout.setVisibility(View.GONE);
            }

            // resetMovies made this layout visible; the first page of the new list hides it again.
            loadingLayout.setVisibility(View.GONE);
            setProgressVisible(false);

            // The fall-down animation runs only for a first page, so appended pages don't replay
            // it over items already shown.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        } else {
            // Clearing the flag here lets the scroll listener ask for the page after this one.
            loadingMovies = false;
            Log.w(TAG, "displayData: " + movies.size());
            adapter.setMovies(movies);
            adapter.notifyDataSetChanged();
            setProgressVisible(false);
        }
    }

    /**
     * Downloads the URL in urls[0] in the background, then parses the "kalbe" array on the main
     * thread and appends each entry to movies. A reply that comes after resetMovies has replaced
     * the list, or after the fragment has left its activity, is dropped.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoviesLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is created, before any later resetMovies. Example: page 2 of the
         * unsorted list is in flight when the user taps rate; resetMovies installs a new list, so
         * when the page 2 reply arrives, target no longer equals movies and the reply is
         * discarded.
         */
        private final ArrayList<Movie> target = movies;

        @Override
        protected String doInBackground(String... urls) {
            try {
                return Utils.downloadUrl(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result means the download failed. onPostExecute treats it like an empty body,
            // and showMovies is not called.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w(TAG, "onPreExecute: ");
            // Runs on the main thread before the download starts; showMovies or the failure branch
            // hides the layout again.
            setProgressVisible(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Called before the stale check, so the dialog closes even when the reply is dropped.
            hideProgress();
            if (target != movies || !isAdded()) return;
            if (result == null || result.length() == 0) {
                Log.w(TAG, "onPostExecute: gagal");
                // A later page that failed is asked for again on the next scroll.
                setProgressVisible(false);
                // Example: page 2 fails, so pageNumber drops back to 1 and the next scroll to the
                // end asks for page 2 again. A first page never sets loadingMovies, so its failure
                // leaves pageNumber at 0 and nothing is retried until another sort is picked.
                if (loadingMovies) {
                    loadingMovies = false;
                    pageNumber--;
                }
            } else {

                try {
                    // Both getJSONArray and each getString throw JSONException when a key is
                    // missing. The catch then stops the loop, entries parsed before the bad one
                    // stay in the list, and showMovies still runs.
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("kalbe");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject movieObject = array.getJSONObject(i);
                        Movie movie = new Movie();
                        movie.setUnid(movieObject.getString("unid"));
                        movie.setUnmee(movieObject.getString("unmee"));
                        movie.setRatun(movieObject.getString("ratun"));
                        movie.setContun(movieObject.getString("contun"));
                        movie.setUnthum(movieObject.getString("unthum"));
                        movie.setDescun(movieObject.getString("descun"));
                        movie.setDetum(movieObject.getString("detum"));
                        movie.setYago(movieObject.getString("yago"));
                        movies.add(movie);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.w(TAG, "onPostExecute: " + sectionNumber + " " + movies);
                showMovies();
            }
        }
    }

    /**
     * resetMovies has already set pageNumber to 0, so the unsorted base URL with the rating sort
     * appended fetches the first rated page. loadViewed and loadByYear do the same with their own
     * sort strings.
     */
    private void loadRated() {
        new MoviesLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.rating));
    }

    private void loadViewed() {
        new MoviesLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.viewed));
    }

    private void loadByYear() {
        new MoviesLoadTask().execute(baseUrl + getString(R.string.srt) + getString(R.string.years));
    }


    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * The dialog is cancelable, but nothing here cancels the running task when the user dismisses
     * it.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {

            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Replacing the list rather than clearing it is what makes in-flight replies for the old list
     * fail the reference check in MoviesLoadTask. Each sort handler calls this before its load.
     */
    private void resetMovies() {

        movies = new ArrayList<>();
        toggleFabMenu(addFab);
        pageNumber = 0;
        loadingMovies = false;


        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // progressDialog and dialog are the same object, so this closes the spinner if a load is
        // still running when the fragment goes.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The base class always receives true; the argument only decides whether pendingLoad is
        // set.
        super.setUserVisibleHint(true);
        if (isResumed() && isVisibleToUser && !pendingLoad) pendingLoad = true;
    }

    /**
     * onCreateView reads "section_number" back from the arguments without a null check, so the
     * fragment must be created through this method.
     */
    public static MovieListFragment newInstance(int sectionNumber) {
        MovieListFragment fragment = new MovieListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view passed in is the one rotated. The backdrop shown while the menu is open takes taps
     * outside the sort rows and closes the menu.
     */
    private void toggleFabMenu(View v) {
        filterMenuOpen = !filterMenuOpen;
        ViewAnimUtil.rotateFab(v, filterMenuOpen);

        if (filterMenuOpen) {
            ViewAnimUtil.showIn(rateLayout);
            ViewAnimUtil.showIn(viewLayout);
            ViewAnimUtil.showIn(yearLayout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimUtil.showOut(rateLayout);
            ViewAnimUtil.showOut(viewLayout);
            ViewAnimUtil.showOut(yearLayout);
            backDrop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        activity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mouvuelev, container, false);
        homeContentEnabled = false;

        // homeContentEnabled is reset to false and then overwritten from settings on every view
        // creation.
        settings = new SettingsStore(getActivity());
        homeContentEnabled = settings.getBoolean("KONTENTHOME");

        progressDialog = new ProgressDialog(getActivity(), R.style.Dialog_Theme);
        dialog = progressDialog;

        notFoundLayout = view.findViewById(R.id.lyt_not_found);

        backDrop = view.findViewById(R.id.back_drop);

        recyclerView = view.findViewById(R.id.vertical_courses_list);
        progressLayout = view.findViewById(R.id.progrez);
        loadingLayout = view.findViewById(R.id.progrezz);

        rateFab = view.findViewById(R.id.fab_rate);
        viewFab = view.findViewById(R.id.fab_view);
        yearFab = view.findViewById(R.id.fab_year);
        addFab = view.findViewById(R.id.fab_add);

        rateLayout = view.findViewById(R.id.lyt_rate);
        viewLayout = view.findViewById(R.id.lyt_view);
        yearLayout = view.findViewById(R.id.lyt_year);

        rateCard = view.findViewById(R.id.cr_rate);
        viewedCard = view.findViewById(R.id.cr_view);
        yearCard = view.findViewById(R.id.cr_year);


        sortMode = "default";


        // A list kept from an earlier view survives here, and the end of this method redisplays it
        // instead of downloading again.
        if (movies == null) {
            movies = new ArrayList<>();
        }


        if (isAdded()) {

            if (getActivity() != null) {

                spacingDecoration = new ItemOffsetDecoration(activity, R.dimen.offsets);
            }
        }

        // The section number ends every list URL built in this fragment, including the page URLs
        // in the scroll listener below.
        sectionNumber = getArguments().getInt("section_number");

        // Base list URL assembled from decoded resource parts
        baseUrl = StringDecoder.decode(getString(R.string.surf), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.kiss), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.javac), "KEY_PLACEHOLDER")
                + ApiPathB.get() + StringDecoder.decode(getString(R.string.emu), "KEY_PLACEHOLDER") +
                ApiPathA.get()
                + StringDecoder.decode(getString(R.string.paknam), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.getPackageName), "KEY_PLACEHOLDER")
                + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") + 3 +
                StringDecoder.decode(getString(R.string.didi), "KEY_PLACEHOLDER") + sectionNumber;


        // Each sort row is passed to init before any toggleFabMenu call can animate it in or out.
        ViewAnimUtil.init(viewLayout);
        ViewAnimUtil.init(yearLayout);
        ViewAnimUtil.init(rateLayout);

        addFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleFabMenu(v);
            }
        });

        // addFab is passed rather than the backdrop, so the same button that rotated open rotates
        // back.
        backDrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleFabMenu(addFab);
            }
        });

        // Each sort handler keeps the same order: set sortMode so later pages use the new sort,
        // reset the list and page state, then load the first sorted page. The three cards repeat
        // these handlers.
        rateFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.rating);
                resetMovies();
                loadRated();
            }
        });

        viewFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.viewed);
                resetMovies();
                loadViewed();
            }
        });

        yearFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.years);
                resetMovies();
                loadByYear();
            }
        });

        yearCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.years);
                resetMovies();
                loadByYear();
            }
        });

        viewedCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.viewed);
                resetMovies();
                loadViewed();
            }
        });

        rateCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortMode = getString(R.string.rating);
                resetMovies();
                loadRated();
            }
        });

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        int spanCount;
        // requireNonNull throws NullPointerException here if getActivity() returns null, instead of
        // building a grid without a context.
        spanCount = Utils.calculateColumns(Objects.requireNonNull(getActivity()), 120.0F);

        layoutManager = new GridLayoutManager(Objects.requireNonNull(getActivity()), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecoration);

        // Only the first load shows the dialog. The scroll listener's later pages rely on the
        // inline progress layout instead.
        if (movies.isEmpty()) {
            showProgress();
            new MoviesLoadTask().execute(baseUrl);
            Log.w(TAG, "setUserVisibleHint: empty ");
        } else {
            Log.w(TAG, "setUserVisibleHint: not empty ");
            showMovies();
        }

        // Loads the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount, totalItemCount, firstVisibleItemPosition;
                // End of list is reached when the first visible position plus the visible count
                // covers the total. Example: 12 cards visible from position 40 in a list of 52
                // gives 52 >= 52, so page pageNumber + 1 is requested. An empty list also passes,
                // since 0 + 0 >= 0.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!loadingMovies) {

                    if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
                        // The flag and the page are set before the request so the many scroll
                        // events that follow don't queue duplicate pages; onPostExecute clears the
                        // flag, or undoes both on failure.
                        loadingMovies = true;
                        pageNumber++;

                        // All four branches share one URL prefix with pageNumber inserted after
                        // the second decoded part. They differ only in the R.string.srt suffix,
                        // which the last branch leaves off while sortMode is still "default".
                        if (sortMode.equals(getString(R.string.viewed))) {


                            new MoviesLoadTask().execute(StringDecoder.decode(getString(R.string.surf), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.kiss), "KEY_PLACEHOLDER") + pageNumber +
                                    StringDecoder.decode(getString(R.string.javac), "KEY_PLACEHOLDER") + ApiPathB.get() + StringDecoder.decode(getString(R.string.emu), "KEY_PLACEHOLDER") + ApiPathA.get() + StringDecoder.decode(getString(R.string.paknam), "KEY_PLACEHOLDER") +
                                    StringDecoder.decode(getString(R.string.getPackageName), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") +
                                    3 + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") + 3 + StringDecoder.decode(getString(R.string.didi), "KEY_PLACEHOLDER")
                                    + sectionNumber + getString(R.string.srt) + getString(R.string.viewed));
                        } else if (sortMode.equals(getString(R.string.rating))) {


                            new MoviesLoadTask().execute(StringDecoder.decode(getString(R.string.surf), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.kiss), "KEY_PLACEHOLDER") + pageNumber +
                                    StringDecoder.decode(getString(R.string.javac), "KEY_PLACEHOLDER") + ApiPathB.get() + StringDecoder.decode(getString(R.string.emu), "KEY_PLACEHOLDER") + ApiPathA.get() + StringDecoder.decode(getString(R.string.paknam), "KEY_PLACEHOLDER") +
                                    StringDecoder.decode(getString(R.string.getPackageName), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") +
                                    3 + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") + 3 + StringDecoder.decode(getString(R.string.didi), "KEY_PLACEHOLDER") + sectionNumber
                                    + getString(R.string.srt) + getString(R.string.rating));
                        } else if (sortMode.equals(getString(R.string.years))) {


                            new MoviesLoadTask().execute(StringDecoder.decode(getString(R.string.surf), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.kiss), "KEY_PLACEHOLDER") + pageNumber +
                                    StringDecoder.decode(getString(R.string.javac), "KEY_PLACEHOLDER") + ApiPathB.get() + StringDecoder.decode(getString(R.string.emu), "KEY_PLACEHOLDER") + ApiPathA.get() + StringDecoder.decode(getString(R.string.paknam), "KEY_PLACEHOLDER") +
                                    StringDecoder.decode(getString(R.string.getPackageName), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") +
                                    3 + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") + 3 + StringDecoder.decode(getString(R.string.didi), "KEY_PLACEHOLDER") + sectionNumber
                                    + getString(R.string.srt) + getString(R.string.years));
                        } else {


                            new MoviesLoadTask().execute(StringDecoder.decode(getString(R.string.surf), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.kiss), "KEY_PLACEHOLDER") + pageNumber +
                                    StringDecoder.decode(getString(R.string.javac), "KEY_PLACEHOLDER") + ApiPathB.get() + StringDecoder.decode(getString(R.string.emu), "KEY_PLACEHOLDER") + ApiPathA.get() + StringDecoder.decode(getString(R.string.paknam), "KEY_PLACEHOLDER") +
                                    StringDecoder.decode(getString(R.string.getPackageName), "KEY_PLACEHOLDER") + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") +
                                    3 + StringDecoder.decode(getString(R.string.cd), "KEY_PLACEHOLDER") + 3 + StringDecoder.decode(getString(R.string.didi), "KEY_PLACEHOLDER") + sectionNumber);
                        }

                    }

                }

            }
        });

        return view;
    }
}
