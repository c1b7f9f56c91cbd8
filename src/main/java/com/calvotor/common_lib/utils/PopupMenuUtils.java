package com.calvotor.common_lib.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuUtils {
    /**
     * Показать всплывающие меню
     * @param anchor привязка меню
     * @param menuItemsResId массив с пунктами меню
     * @param clickListener обработчик клика на элементе меню
     */
    public static void show(View anchor, int menuItemsResId, MenuItem.OnMenuItemClickListener clickListener) {
        final Context context = anchor.getContext();
        final String[] strItems = context.getResources().getStringArray(menuItemsResId);

        final PopupMenu popupMenu = new PopupMenu(context, anchor);

        for (int i = 0; i < strItems.length; i++) {
            // The item id and order both equal the array index, so the click listener can identify
            // the choice by getItemId(). An empty array shows an empty menu.
            final MenuItem menuItem = popupMenu.getMenu().add(
                    Menu.NONE, i, i, strItems[i]
            );
            menuItem.setOnMenuItemClickListener(clickListener);
        }
        popupMenu.show();
    }
}
