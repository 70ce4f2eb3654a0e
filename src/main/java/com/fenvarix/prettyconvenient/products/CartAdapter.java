/*
 * Renders each cart line with its name, quantity and line total, and borrows the hosting list's
 * long-press listener for the row's close button. getView looks that listener up from the parent
 * on each call, so it must be set before rows are drawn. Without a listener the button stays
 * hidden.
 */
package com.fenvarix.prettyconvenient.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;

import java.util.List;
import java.util.Locale;

/**
 * Cart rows: name, quantity, line price. A row's close button does what a long press on the row
 * does; where the list has no long-press action it is hidden.
 */
public class CartAdapter extends BaseAdapter {

    private final LayoutInflater li;
    private final List<ProductObj> products;

    public CartAdapter(Context context, List<ProductObj> products) {
        li = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView.
        final View v = li.inflate(R.layout.cart_cell, parent, false);
        // The line total is price times quantity: 2.5 x 3 shows $7.50.
        ProductObj product = products.get(position);
        ((TextView) v.findViewById(R.id.title)).setText(product.getName());
        ((TextView) v.findViewById(R.id.desc)).setText("Quantity: " + product.getQuantity());
        ((TextView) v.findViewById(R.id.price)).setText(String.format(Locale.US, "$%.2f",
                product.getPrice() * product.getQuantity()));
        ImageButton close = (ImageButton) v.findViewById(R.id.imageButton1);
        // The parent is cast to AdapterView, so this adapter works only inside one, such as a
        // ListView.
        final AdapterView<?> list = (AdapterView<?>) parent;
        final AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        if (longClick == null) {
            // INVISIBLE keeps the button's space, so rows stay aligned.
            close.setVisibility(View.INVISIBLE);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is passed as the id too, matching getItemId.
                    longClick.onItemLongClick(list, v, position, position);
                }
            });
        }
        return v;
    }
}
