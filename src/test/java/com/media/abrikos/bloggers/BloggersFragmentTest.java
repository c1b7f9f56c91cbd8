/*
 * Tests the bloggers list reached from the drawer: paged loading in order, category filtering that
 * survives a refresh, a favourites list living beside the main one, and offline refresh. The
 * public static helpers open the list, read the names the rows bind, scroll until loading stops,
 * pick popup entries and trigger a refresh. The other bloggers tests reuse these helpers. Tests
 * that need more data extend the seed JSON and serve it before MainActivity is built.
 */
package com.media.abrikos.bloggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class BloggersFragmentTest extends AppTestBase {

    /** The seed's bloggers plus 13 more, so the list has three pages of 10. */
    private List<String> serveMoreBloggers() throws Exception {
        // The seed's bloggers array is extended in place, and the whole object is handed to serve,
        // so the server answers with the longer list.
        JSONObject seed = seed();
        JSONArray bloggers = seed.getJSONArray("bloggers");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bloggers.length(); i++) {
            names.add(bloggers.getJSONObject(i).getString("name"));
        }
        // Adds ids 63 to 75 after the seed's own bloggers, so the expected order is the seed names
        // followed by "Extra 63" to "Extra 75".
        for (int i = 63; i < 76; i++) {
            bloggers.put(new JSONObject().put("id", "" + i).put("name", "Extra " + i).put("gender", 1).put("category", 2)
                    .put("rating", 3).put("votes", 1).put("avatar", "/img/blogger_" + i + ".png").put("top", 0).put("links", new JSONArray()));
            names.add("Extra " + i);
        }
        serve(seed);
        return names;
    }

    /**
     * Settles first so the drawer items exist, then settles again after the click. The cast throws
     * if the current fragment is not a BloggersFragment.
     */
    public static BloggersFragment openFromDrawer(MainActivity main, int itemId) throws Exception {
        settle();
        main.findViewById(itemId).performClick();
        settle();
        Fragment fragment = main.getCurrentFragment();
        return (BloggersFragment) fragment;
    }

    /** The names the list rows show, each row bound as the list binds it. */
    public static List<String> shownNames(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // Only view types 0 and 100 carry a blogger name, so other rows such as the category
            // combo box are skipped.
            if (type != 0 && type != 100) {
                continue;
            }
            // Binds a fresh holder for each position instead of reading laid-out rows, so rows off
            // the screen are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name_text_view)).getText().toString());
        }
        return names;
    }

    /** Scrolls to the end until the list stops growing (10 times at most). */
    public static void scrollToEnd(final RecyclerView list) throws Exception {
        // Starting at −1 makes the first round run. The loop stops when a settle leaves the item
        // count unchanged: 10 → 20 → 30 → 30 ends after three rounds. It also stops after ten
        // rounds if loading never stops.
        int count = -1;
        for (int i = 0; i < 10 && count != list.getAdapter().getItemCount(); i++) {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            settle();
        }
    }

    @Test
    public void scrollingShowsEveryBloggerOnceInOrder() throws Exception {
        List<String> all = serveMoreBloggers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggersFragment fragment = openFromDrawer(main, R.id.item_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // Before any scrolling only the first ten names are bound.
        assertEquals(all.subList(0, 10), shownNames(list));

        scrollToEnd(list);
        // After scrolling, every served name must appear exactly once, in server order, with no
        // gaps or repeats.
        assertEquals(all, shownNames(list));
    }

    /** Picks a menu entry by title in the popup that was shown last. */
    public static void pick(String title) {
        // Matches the exact title in the popup shown last. invoke() on the framework menu item
        // runs its click handling as a tap would. No match fails the test with an AssertionError.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                ((MenuItemImpl) popup.getMenu().getItem(i)).invoke();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Lets the list refresh as a pull does. */
    public static void pullToRefresh(View root) throws Exception {
        // Reads SwipeRefreshLayout's private listener through reflection and calls onRefresh
        // directly, which skips the pull gesture and the spinner.
        java.lang.reflect.Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(root.findViewById(R.id.swype_refresh_layout))).onRefresh();
    }

    @Test
    public void categoryPickerFiltersAndPullKeepsTheCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggersFragment fragment = openFromDrawer(main, R.id.item_bloggers);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // Position 1 of the list holds the category combo box.
        View comboBox = list.findViewHolderForAdapterPosition(1).itemView;
        comboBox.findViewById(R.id.combo_box_block).performClick();
        pick("Games");
        settle();
        assertEquals("Games", ((TextView) comboBox.findViewById(R.id.text_view)).getText().toString());
        // Only the three bloggers of category Games remain, and the combo box shows the chosen
        // name.
        assertEquals(Arrays.asList("Gamer Max", "Pixel Kate", "Retro Rick"), shownNames(list));

        pullToRefresh(fragment.getView());
        settle();
        // A refresh reloads with the chosen category, so the same three names come back.
        assertEquals(Arrays.asList("Gamer Max", "Pixel Kate", "Retro Rick"), shownNames(list));

        // Advances the clock a second before tapping the combo box again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        comboBox.findViewById(R.id.combo_box_block).performClick();
        pick("All categories");
        settle();
        // Going back to all categories restores the first page of ten.
        assertEquals(10, shownNames(list).size());
    }

    @Test
    public void aFavouritesListAliveBesideTakesNothingOfTheOther() throws Exception {
        // Signed in as Anna, who follows two bloggers
        RuntimeEnvironment.getApplication().getSharedPreferences("com.vk.sdk.DeviceAccount", Context.MODE_PRIVATE)
                .edit().putString("user_id", "1001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        BloggersFragment fragment = openFromDrawer(main, R.id.item_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        List<String> all = shownNames(list);
        assertEquals(10, all.size());

        FavoritesBloggersFragment favorites = new FavoritesBloggersFragment();
        // commitNow attaches the favourites fragment at once, next to the bloggers fragment that
        // is still alive.
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, favorites).commitNow();
        settle();
        // Creating the favourites list must leave the main list's names untouched.
        assertEquals(all, shownNames(list));
        RecyclerView favoritesList = (RecyclerView) favorites.getView().findViewById(R.id.recycler_view);
        // The favourites list shows only the two bloggers Anna follows.
        assertEquals(Arrays.asList("Mia Sound", "Vera Vox"), shownNames(favoritesList));

        // After a refresh of the main list, neither list may take rows or order from the other.
        pullToRefresh(fragment.getView());
        settle();
        assertEquals(all, shownNames(list));
        assertEquals(Arrays.asList("Mia Sound", "Vera Vox"), shownNames(favoritesList));
    }

    @Test
    public void offlineTheCachedBloggersStay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggersFragment fragment = openFromDrawer(main, R.id.item_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        scrollToEnd(list);
        List<String> all = shownNames(list);
        // Without serveMoreBloggers, the seed alone yields 12 names once loading stops.
        assertEquals(12, all.size());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the refresh cannot reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullToRefresh(fragment.getView());
        settle();
        // The names loaded earlier stay in the list after the failed refresh.
        assertEquals(all, shownNames(list));
    }
}
