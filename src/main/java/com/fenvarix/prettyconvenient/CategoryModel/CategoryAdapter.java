/*
 * Backs a list with the category answer's Result entries. Count and items come straight from the
 * given list, which the adapter keeps by reference, and each row shows only the entry's name.
 */
package com.fenvarix.prettyconvenient.CategoryModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;

import java.util.List;

/**
 * Lists the names of the categories in special_listitem rows.
 */
public class CategoryAdapter extends BaseAdapter {

    private final LayoutInflater li;
    private final List<Result> categories;

    public CategoryAdapter(Context context, List<Result> categories) {
        li = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, without reusing convertView, and only its
        // sp_title text is filled.
        View v = li.inflate(R.layout.special_listitem, parent, false);
        ((TextView) v.findViewById(R.id.sp_title)).setText(categories.get(position).name);
        return v;
    }
}
