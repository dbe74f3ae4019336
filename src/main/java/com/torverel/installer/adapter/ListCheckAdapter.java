/*
 * Shows the file names in rows reused through the ViewHolder tag, with each check box set from the
 * shared map. Because the map is static and replaced in the constructor, getIsSelected always
 * returns the map of the most recently built adapter.
 */
package com.torverel.installer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torverel.home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * File names with a check box each. The checked state per position is kept in a static map,
 * reset to all unchecked by each new adapter; the screen toggles rows through the ViewHolder tag.
 */
public class ListCheckAdapter extends BaseAdapter {

    /**
     * Keyed by position, and shared by every instance of the class.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public ListCheckAdapter(ArrayList<String> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // A fresh map with positions 0 to size - 1 set to false; any older adapter's selections
        // are dropped.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent but not attached, so the parent's layout params apply
            // and the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.list_check_item, parent, false);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.list_check_item_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.list_check_item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(list.get(position));
        Boolean checked = isSelected.get(position);
        // A position with no entry, such as an item added after construction, shows as unchecked.
        holder.cb.setChecked(checked != null && checked);
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv;
        public CheckBox cb;
    }
}
