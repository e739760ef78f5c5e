/*
 * Adapts a list of MenuItem to grid cells, each showing that item's icon and text. The list is
 * kept by reference, and each cell's look comes only from the item at its position.
 */
package com.melrivik.legend.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.ui.model.MenuItem;

import java.util.List;

/**
 * 阅读菜单的格子：图标和文字
 */
public class MenuAdapter extends BaseAdapter {

    private List<MenuItem> list;
    private Context context;

    public MenuAdapter(List<MenuItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled view is passed in. Icon and text are set on every call
        // because a recycled cell still shows its previous item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_menu_lay, null);
        }
        MenuItem item = list.get(i);
        ((ImageView) view.findViewById(R.id.m_iv)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.m_tv)).setText(item.text);
        return view;
    }
}
