package com.media.abrikos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.media.abrikos.utils.DebugMenu;

import java.util.ArrayList;

/**
 * Lists the debug menu's entries; a tap runs the entry as the popup debug menu would.
 */
public class DebugFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Starts below the toolbar, which lies over the content.
        listView.setPadding(0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0, 0);
        listView.setClipToPadding(false);
        // The popup is never shown; it only inflates the menu.
        PopupMenu popupMenu = new PopupMenu(getActivity(), listView);
        popupMenu.inflate(R.menu.menu_debug);
        final Menu menu = popupMenu.getMenu();
        ArrayList<CharSequence> titles = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DebugMenu.menuClick(getActivity(), menu.getItem(position));
            }
        });
        return listView;
    }
}
