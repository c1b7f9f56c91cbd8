/*
 * Robolectric tests of the blogger page. The page has a header holding the card with the name and
 * a rating bar, a ViewPager of FeedView tabs per post type plus a socials tab, and it opens from
 * the bloggers list or from a post's blogger name. Robolectric only records started intents, so
 * openFromBloggers takes the intent MainActivity fired and builds the BloggerActivity from it. tab
 * finds a pager page by the class and post type of its adapter, and shown binds fresh holders to
 * read the row texts. The rating tests tap stars with synthetic touch events and use later to
 * advance the main looper clock so delayed changes to the bar run. Server state is read back
 * through FavoritesBloggersFragmentTest.ask.
 */
package com.media.abrikos.bloggers.blogger_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.attach.AttachActivity;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.BloggersFragment;
import com.media.abrikos.bloggers.BloggersUtils;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.bloggers.BloggersFragmentTest;
import com.media.abrikos.bloggers.FavoritesBloggersFragmentTest;
import com.media.abrikos.post.PostType;
import com.media.abrikos.view.FeedView;
import com.media.abrikos.view.RatingView;
import com.calvotor.common_lib.database.Model;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BloggerActivityTest extends AppTestBase {

    /** Opens the blogger page from the row at the given adapter position of the bloggers list. */
    public static BloggerActivity openFromBloggers(MainActivity main, int position) throws Exception {
        BloggersFragment fragment = BloggersFragmentTest.openFromDrawer(main, R.id.item_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // The list scrolls first because findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // setup runs the activity through create, start and resume before settle lets its first
        // loads finish.
        BloggerActivity activity = Robolectric.buildActivity(BloggerActivity.class, nextStartedActivity(BloggerActivity.class)).setup().get();
        settle();
        return activity;
    }

    /** The list of the tab whose adapter is of the given post type, or the socials tab for null. */
    public static RecyclerView tab(BloggerActivity activity, PostType type) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Only pages the pager has already created are searched, so a tab far from the current
        // item is not found and the AssertionError is thrown; the socials test moves to page 2
        // before asking for it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = ((FeedView) pager.getChildAt(i)).getRecyclerView();
            RecyclerView.Adapter adapter = list.getAdapter();
            // null selects the SocialsAdapter page; otherwise the first BloggerAdapter2 page whose
            // post type matches wins.
            if (type == null ? adapter instanceof SocialsAdapter : adapter instanceof BloggerAdapter2 && ((BloggerAdapter2) adapter).getPostType() == type)
                return list;
        }
        throw new AssertionError("no tab " + type);
    }

    /** The texts the rows of the given view type show in the view with the given id. */
    public static List<String> shown(RecyclerView list, int viewType, int textId) {
        List<String> texts = new ArrayList<>();
        // A new holder is created and bound for each matching position instead of reading laid-out
        // rows, so rows off screen count too. Only items the adapter already holds are seen: the
        // socials feed gives five texts before scrolling to the end and seven after.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, viewType);
                list.getAdapter().bindViewHolder(holder, i);
                texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** A tap on the star with the given id of a rating bar. */
    private static void tapStar(ViewGroup stars, int starId) {
        View star = stars.findViewById(starId);
        // x aims at the horizontal middle of the star, while y stays 5, near the top of the bar.
        float x = stars.getPaddingLeft() + star.getLeft() + star.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and place form a tap with no movement.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void later() {
        // Advances the main looper's clock by a second and runs the messages posted with delays up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cardPostTabsAndSocialsWithInstagramFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 6 of the bloggers list holds blogger id 55, the id the rating is read back with
        // below.
        BloggerActivity activity = openFromBloggers(main, 6);
        // Child 1 of the header is the card with the name and its rating view; child 2 is the
        // separate rating bar.
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        assertEquals("Vera Vox", ((TextView) header.getChildAt(1).findViewById(R.id.name_text_view)).getText().toString());
        // View type 0 rows are posts here, and each tab holds only posts of its own type.
        assertEquals(Arrays.asList("New single behind the scenes"), shown(tab(activity, PostType.LOCAL_VIDEO), 0, R.id.title_text_view));
        assertEquals(Arrays.asList("New studio opened"), shown(tab(activity, PostType.LOCAL_NEWS), 0, R.id.title_text_view));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        RecyclerView socials = tab(activity, null);
        // In the socials tab, view type 0 rows are links and view type 1 rows are posts of a
        // link's feed.
        assertEquals(Arrays.asList("Instagram", "YouTube"), shown(socials, 0, R.id.text_view));

        // Positions 1 and 2 hold the two link rows; the second opens an ACTION_VIEW intent for its
        // address.
        socials.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The intent is read from the application shadow because it leaves the app rather than
        // starting one of its activities.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/@veravox", view.getDataString());

        // Tapping the first link row loads its feed into the same list: five posts at first, and
        // all seven, newest first, after scrolling to the end.
        socials.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(5, shown(socials, 1, R.id.text_view).size());
        BloggersFragmentTest.scrollToEnd(socials);
        assertEquals(Arrays.asList("Post 7 from vera.vox", "Post 6 from vera.vox", "Post 5 from vera.vox", "Post 4 from vera.vox",
                "Post 3 from vera.vox", "Post 2 from vera.vox", "Post 1 from vera.vox"), shown(socials, 1, R.id.text_view));

        // Position 3 is the first feed post after the two link rows; tapping it opens
        // AttachActivity with that post's image in "attachModels".
        socials.scrollToPosition(3);
        settle();
        socials.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent photo = nextStartedActivity(AttachActivity.class);
        ArrayList<AttachModel> attaches = photo.getParcelableArrayListExtra("attachModels");
        assertTrue(attaches.get(0).getPhoto().endsWith("/img/mm_vera_vox_7.png"));
    }

    @Test
    public void ratingAfterSignInIsStoredAndShownAsOwnScore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggerActivity activity = openFromBloggers(main, 6);
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        View bar = header.getChildAt(2);
        // The rating bar starts hidden and appears only after the card's rating view is tapped and
        // the delay passes.
        assertEquals(View.GONE, bar.getVisibility());

        header.getChildAt(1).findViewById(R.id.rating_view).performClick();
        later();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The user is signed out, so this tap leads to the login screen, and the score is sent
        // once sign-in ends there; for image_view3 the server then holds 4.
        tapStar((ViewGroup) bar.findViewById(R.id.rating_view), R.id.image_view3);
        signInOnLoginScreen();
        settle();
        later();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(4, FavoritesBloggersFragmentTest.ask(main, "rating.getMyScore", "blogger_id", "55").getJSONObject("response").getInt("result"));

        activity.finish();
        // A reopened page keeps the bar hidden but shows the stored own score of 4.
        BloggerActivity again = openFromBloggers(main, 6);
        View bar2 = ((ViewGroup) again.findViewById(R.id.header)).getChildAt(2);
        later();
        assertEquals(View.GONE, bar2.getVisibility());
        assertEquals(4, ((com.media.abrikos.view.RatingView) bar2.findViewById(R.id.rating_view)).getRating());
    }

    @Test
    public void ratingReturnsToOwnScoreWhenSignInIsCancelled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggerActivity activity = openFromBloggers(main, 6);
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        header.getChildAt(1).findViewById(R.id.rating_view).performClick();
        later();
        com.media.abrikos.view.RatingView stars = (com.media.abrikos.view.RatingView) header.getChildAt(2).findViewById(R.id.rating_view);
        tapStar(stars, R.id.image_view4);
        // The chosen score shows at once, before any sign-in; image_view4 gives 5.
        assertEquals(5, stars.getRating());
        // Finishing LoginActivity without signing in cancels; the bar then falls back to -1, no
        // rating.
        Robolectric.buildActivity(LoginActivity.class, nextStartedActivity(LoginActivity.class)).setup().get().finish();
        settle();
        assertEquals(-1, stars.getRating());
    }

    @Test
    public void postBloggerNameOpensThePageByIdAndLoadsTheCard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView feed = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        View name = null;
        // The feed is scrolled row by row until a blogger_text_view with the wanted name turns up;
        // if none does, name stays null and the click throws NullPointerException.
        for (int i = 0; name == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(R.id.blogger_text_view);
            if (view != null && ((TextView) view).getText().toString().equals("Leo Beats"))
                name = view;
        }
        name.performClick();
        Intent intent = nextStartedActivity(BloggerActivity.class);
        // A post passes only the blogger id, with no model, so the page has to load the card from
        // the server itself.
        assertEquals("52", intent.getStringExtra("bloggerId"));
        assertTrue(!intent.hasExtra("bloggerModel"));
        BloggerActivity activity = Robolectric.buildActivity(BloggerActivity.class, intent).setup().get();
        settle();
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        assertEquals("Leo Beats", ((TextView) header.getChildAt(1).findViewById(R.id.name_text_view)).getText().toString());
        assertEquals(Arrays.asList("Acoustic cover in the kitchen"), shown(tab(activity, PostType.LOCAL_VIDEO), 0, R.id.title_text_view));
    }

    @Test
    public void beforeItsBloggerLoadsThePageShowsNoOtherAndTakesARating() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        signIn(main);
        // The page of a blogger not stored yet, opened while the server can't be reached
        server.stop();
        // Opens the page for id 52 directly while the server is down, so no card can load.
        BloggerActivity.show(main, "52", false);
        BloggerActivity activity = Robolectric.buildActivity(BloggerActivity.class, nextStartedActivity(BloggerActivity.class)).setup().get();
        settle();
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
        // Another screen changes another blogger
        BloggersUtils.updateBloggerModel(main, Model.getModelById(main, BloggerModel.class, "51"));
        // An update for a different blogger id must not fill this still-empty header.
        assertNotEquals("Mia Sound", ((TextView) header.getChildAt(1).findViewById(R.id.name_text_view)).getText().toString());

        header.getChildAt(1).findViewById(R.id.rating_view).performClick();
        later();
        RatingView stars = (RatingView) header.getChildAt(2).findViewById(R.id.rating_view);
        tapStar(stars, R.id.image_view3);
        settle();
        // The request fails, so the bar goes back to no rating
        assertEquals(-1, stars.getRating());
    }

    @Test
    public void videoTabPagesEveryPostOnceNewestFirst() throws Exception {
        // Fourteen extra videos for blogger 55 with hoursAgo from 101 to 114, older in that order;
        // with the seeded video first, the expected list runs newest first.
        JSONObject seed = seed();
        List<String> titles = new ArrayList<>(Arrays.asList("New single behind the scenes"));
        for (int i = 1; i <= 14; i++) {
            seed.getJSONArray("posts").put(new JSONObject().put("id", "" + (900 + i)).put("kind", "video").put("blogger", "55").put("category", 11)
                    .put("title", "Take " + i).put("text", "Take " + i).put("hoursAgo", 100 + i).put("likes", 0).put("exclusive", false)
                    .put("attachments", new JSONArray()));
            titles.add("Take " + i);
        }
        // The changed seed is served before MainActivity is built, so the page loads these posts.
        serve(seed);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggerActivity activity = openFromBloggers(main, 6);
        RecyclerView videos = tab(activity, PostType.LOCAL_VIDEO);
        // 15 posts come in two pages of at most 10
        BloggersFragmentTest.scrollToEnd(videos);
        // Exact equality proves that every post appears once and in order, so no page repeats or
        // skips a post.
        assertEquals(titles, shown(videos, 0, R.id.title_text_view));
    }
}
