/*
 * Shows a two-item menu for a blogger: follow or unfollow, and hide or show. The blogger comes
 * either from a BloggerModel or from the blogger fields of a PostModel. Inside YoutubeActivity the
 * app's own PopupMenu is used with an index callback; elsewhere the platform PopupMenu is used
 * with a listener on each item. Choosing an item asks BloggersUtils to set the opposite of the
 * current state, then logs an analytics event with the blogger's name.
 */
package com.media.abrikos.bloggers;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.utils.Utils;

public class BloggerMenu {

    public static void show(final BloggerModel blogger, final View v) {
        showMenu(v, blogger.getId(), blogger.getName(), blogger.isFavorite(), blogger.isBlocked());
    }

    public static void show(final PostModel post, final View v) {
        showMenu(v, post.getBloggerId(), post.getBloggerName(), post.isBloggerFavorite(), post.isBloggerBlocked());
    }

    private static void showMenu(final View v, final String bloggerId, final String bloggerName,
                                 final boolean isFavorite, final boolean isBlocked) {
        // The view's context must resolve to an Activity, otherwise this cast throws
        // ClassCastException.
        final Activity activity = (Activity) Utils.getContext(v);

        if (activity instanceof YoutubeActivity) {
            showCustomMenu(v, bloggerId, bloggerName, isFavorite, isBlocked);
        } else {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            // The labels follow the current state, so a favorite blogger is offered unfollow. Both
            // items are added with id 0 and order 0 and are told apart only by their own
            // listeners.
            MenuItem item = popupMenu.getMenu().add(0, 0, 0, isFavorite ? R.string.blogger_menu_unfollow : R.string.blogger_menu_follow);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    BloggersUtils.setBloggerFavorite(activity, bloggerId, !isFavorite, new BloggersUtils.OnIsFavoriteListener() {
                        @Override
                        public void result(boolean isFavorite) {
                            // This isFavorite is the value passed to the callback, not the outer
                            // field. A true result logs "follow" and a false result logs
                            // "unfollow".
                            MainApplication.analyticsUserEvent(!isFavorite ? "unfollow" : "follow", bloggerName);
                        }
                    });
                    return true;
                }
            });

            item = popupMenu.getMenu().add(0, 0, 0, isBlocked ? R.string.blogger_menu_show : R.string.blogger_menu_hide);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    BloggersUtils.setBloggerBlocked(activity, bloggerId, !isBlocked, new BloggersUtils.OnIsFavoriteListener() {
                        @Override
                        public void result(boolean isFavorite) {
                            // The event name comes from the state before the click, not from the
                            // callback value: a blogger that was blocked logs "unblock".
                            MainApplication.analyticsUserEvent(isBlocked ? "unblock" : "block", bloggerName);
                        }
                    });
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    private static void showCustomMenu(final View v, final String bloggerId, final String bloggerName,
                                       final boolean isFavorite, final boolean isBlocked) {
        final Activity activity = (Activity) Utils.getContext(v);
        final Resources res = activity.getResources();
        // The array order fixes the indexes: 0 is the follow item and 1 is the hide item, matching
        // the switch below.
        String[] items = new String[]{res.getString(isFavorite ? R.string.blogger_menu_unfollow : R.string.blogger_menu_follow),
                res.getString(isBlocked ? R.string.blogger_menu_show : R.string.blogger_menu_hide)};
        com.media.abrikos.utils.PopupMenu.show(v, items, new com.media.abrikos.utils.PopupMenu.OnMenuClickListener() {
            @Override
            public void onClick(final int menuIndex) {
                // Any other index is ignored.
                switch (menuIndex) {
                    case 0:
                        BloggersUtils.setBloggerFavorite(activity, bloggerId, !isFavorite, new BloggersUtils.OnIsFavoriteListener() {
                            @Override
                            public void result(boolean isFavorite) {
                                MainApplication.analyticsUserEvent(!isFavorite ? "unfollow" : "follow", bloggerName);
                            }
                        });
                        break;
                    case 1:
                        BloggersUtils.setBloggerBlocked(activity, bloggerId, !isBlocked, new BloggersUtils.OnIsFavoriteListener() {
                            @Override
                            public void result(boolean isFavorite) {
                                MainApplication.analyticsUserEvent(isBlocked ? "unblock" : "block", bloggerName);
                            }
                        });
                        break;
                }
            }
        });


    }

}
