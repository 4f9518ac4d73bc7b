/*
 * Drives MainActivity's movie list under Robolectric against a local HTTP server on /list, to
 * check paging, retries, sorting, the filter menu and failures. Each request's query is recorded
 * in queries and answered by bodies. By default bodies is pageFor, which returns ten entries whose
 * titles spell out the sort, the page and the place, so the grid's titles show which requests
 * filled it. Tests that change bodies do so before start(). await and awaitRequests idle the main
 * looper, so replies handled there take effect before assertions.
 */
package app.movie.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fullhd.watchyourmovie.onlinefree.MainActivity;
import com.fullhd.watchyourmovie.onlinefree.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieListFragmentTest {
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence a thread-safe list; its
     * size counts requests so far.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /** Answers a request's query with a body; null answers 500. */
    private volatile Function<String, String> bodies = MovieListFragmentTest::pageFor;
    private MainActivity activity;
    private MovieListFragment fragment;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so stopServer must free it after each test for the next one to bind
        // it.
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/list", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            String body = bodies.apply(query);
            byte[] bytes = (body == null ? "error" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Gives the text after name= in the first matching pair, an empty string when nothing follows,
     * and none when the name is absent; for section=1&page= the page is empty and the sort is
     * none.
     */
    static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "none";
    }

    static String entry(String title) {
        // The title is pasted in unescaped, so it must hold no quotes or backslashes.
        return "{\"unid\":\"1\",\"unmee\":\"" + title + "\",\"ratun\":\"7.1\",\"contun\":\"10\",\"unthum\":\"\","
                + "\"descun\":\"\",\"detum\":\"\",\"yago\":\"2001\"}";
    }

    /** The ten titles of a page, telling the sort, the page and the place: "rating/1/0". */
    static List<String> expected(String sort, String page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) titles.add(sort + "/" + page + "/" + i);
        return titles;
    }

    static String pageFor(String query) {
        List<String> entries = new ArrayList<>();
        for (String title : expected(param(query, "sort"), param(query, "page"))) entries.add(entry(title));
        return "{\"kalbe\":[" + String.join(",", entries) + "]}";
    }

    private void start() {
        // setup() runs create, start and resume, so the fragment MainActivity adds is in place
        // when it is fetched.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (MovieListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to ten seconds, idling the main looper each time so posted
        // results get handled, then fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void awaitRequests(int count) throws InterruptedException {
        // A matching count is not enough: the last reply must also be handled, shown by loading
        // being over and the loading layout hidden.
        await(() -> queries.size() == count && !fragment.loadingMovies
                && fragment.loadingLayout.getVisibility() == View.GONE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView grid() {
        return (RecyclerView) view(R.id.vertical_courses_list);
    }

    /** The titles of every item of the grid's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> titles() {
        RecyclerView.Adapter adapter = grid().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding each position into a fresh holder reads every item, including those scrolled
            // off screen that the grid's children would miss.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid(), 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private String lastShownTitle() {
        View last = grid().getChildAt(grid().getChildCount() - 1);
        return ((TextView) last.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void startShowsFirstPageOfSectionOne() throws Exception {
        start();
        awaitRequests(1);
        // With an empty page and no sort, the first page's titles run from none//0 to none//9.
        assertEquals("", param(queries.get(0), "page"));
        assertEquals("1", param(queries.get(0), "section"));
        assertEquals(expected("none", ""), titles());
        assertFalse(fragment.progressDialog.isShowing());
        assertEquals(View.GONE, view(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPages() throws Exception {
        start();
        awaitRequests(1);
        assertEquals(1, queries.size());
        grid().scrollBy(0, 100000);
        // The loading footer shows as soon as the end is reached, before the reply is handled.
        assertEquals(View.VISIBLE, view(R.id.progrez).getVisibility());
        awaitRequests(2);
        List<String> titles = expected("none", "");
        titles.addAll(expected("none", "1"));
        assertEquals(titles, titles());
        assertEquals(View.GONE, view(R.id.progrez).getVisibility());

        grid().scrollBy(0, 100000);
        // Reaching none/1/9 proves the appended page was laid out before the third request, so
        // pages are asked for as empty, 1, then 2.
        assertEquals("none/1/9", lastShownTitle());
        awaitRequests(3);
        assertEquals("2", param(queries.get(2), "page"));
    }

    @Test
    public void failedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        // The handler records the query before calling bodies, so size 2 means the second request,
        // for page 1, gets a 500, while the first and third get pages.
        bodies = query -> queries.size() == 2 ? null : pageFor(query);
        start();
        awaitRequests(1);
        grid().scrollBy(0, 100000);
        awaitRequests(2);
        assertEquals(View.GONE, view(R.id.progrez).getVisibility());
        // A small scroll asks again; the titles that follow show that the retry fetched page 1,
        // not page 2.
        grid().scrollBy(0, -10);
        awaitRequests(3);
        List<String> titles = expected("none", "");
        titles.addAll(expected("none", "1"));
        assertEquals(titles, titles());
    }

    @Test
    public void addButtonAndBackdropOpenAndCloseTheFilterMenu() throws Exception {
        start();
        awaitRequests(1);
        int[] menu = {R.id.lyt_rate, R.id.lyt_view, R.id.lyt_year, R.id.back_drop};
        for (int id : menu) assertEquals(View.GONE, view(id).getVisibility());

        view(R.id.fab_add).performClick();
        // A second of idling lets the 200 ms rotation finish before its angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : menu) assertEquals(View.VISIBLE, view(id).getVisibility());
        assertEquals(135f, view(R.id.fab_add).getRotation(), 0.01f);

        view(R.id.fab_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : menu) assertEquals(View.GONE, view(id).getVisibility());
        assertEquals(0f, view(R.id.fab_add).getRotation(), 0.01f);

        view(R.id.fab_add).performClick();
        view(R.id.back_drop).performClick();
        for (int id : menu) assertEquals(View.GONE, view(id).getVisibility());
    }

    @Test
    public void eachSortReloadsTheGridAndKeepsItsOrderOnTheNextPage() throws Exception {
        start();
        awaitRequests(1);
        int[] controls = {R.id.fab_rate, R.id.cr_rate, R.id.fab_view, R.id.cr_view, R.id.fab_year, R.id.cr_year};
        // Each sort has two controls, a fab_ view and a cr_ view, and both must give the same sort
        // value.
        String[] sorts = {"rating", "rating", "viewed", "viewed", "years", "years"};
        for (int i = 0; i < controls.length; i++) {
            int requests = queries.size();
            view(R.id.fab_add).performClick();
            view(controls[i]).performClick();
            assertEquals(View.GONE, view(R.id.lyt_rate).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.progrezz).getVisibility());
            awaitRequests(requests + 1);
            assertEquals(expected(sorts[i], ""), titles());

            grid().scrollBy(0, 100000);
            awaitRequests(requests + 2);
            List<String> titles = expected(sorts[i], "");
            titles.addAll(expected(sorts[i], "1"));
            // The sort name is the failure message; the next page must keep the chosen sort.
            assertEquals(sorts[i], titles, titles());
        }
    }

    @Test
    public void sortChosenWhileAPageLoadsDropsThatPage() throws Exception {
        start();
        awaitRequests(1);
        grid().scrollBy(0, 100000);
        // The main looper is not idled between the scroll and this tap, so the page-1 reply for
        // the old order cannot have been handled yet.
        view(R.id.fab_add).performClick();
        view(R.id.fab_rate).performClick();
        awaitRequests(3);
        // Only the rating page is shown: the page asked for before the sort was not appended.
        assertEquals(expected("rating", ""), titles());
        grid().scrollBy(0, 100000);
        awaitRequests(4);
        assertEquals("rating", param(queries.get(3), "sort"));
    }

    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        bodies = query -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return pageFor(query);
        };
        // Every reply waits until left is released, so the activity is destroyed while its first
        // request is still pending.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        left.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so any task queued earlier has finished when
        // this one runs. Idling then delivers what it posted, and the test passes if handling that
        // reply after destroy throws nothing.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedDownloadDismissesTheDialogAndShowsNothing() throws Exception {
        bodies = query -> null;
        start();
        await(() -> !fragment.progressDialog.isShowing());
        // When every reply is a 500, the grid gets no adapter and the not-found panel stays
        // hidden, unlike an empty section.
        assertNull(grid().getAdapter());
        assertEquals(View.GONE, view(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void entryWithMissingFieldEndsTheListBeforeIt() throws Exception {
        // One movie fits the screen, so the next page is asked for at once: it brings none.
        bodies = query -> param(query, "page").isEmpty()
                ? "{\"kalbe\":[" + entry("first") + ",{\"unid\":\"2\",\"unmee\":\"second\"}," + entry("third") + "]}"
                : "{\"kalbe\":[]}";
        start();
        await(() -> fragment.loadingLayout.getVisibility() == View.GONE);
        // Only first is shown: the entry missing fields and the one after it are both left out.
        assertEquals(List.of("first"), titles());
    }

    @Test
    public void emptySectionEndsOnNotFound() throws Exception {
        bodies = query -> "{\"kalbe\":[]}";
        start();
        awaitRequests(1);
        assertEquals(View.VISIBLE, view(R.id.lyt_not_found).getVisibility());
        assertEquals(0, grid().getAdapter().getItemCount());
    }
}
