package com.fenvarix.prettyconvenient.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.constants.Globals;

/**
 * The bar at the top of every screen: back, title, a right-hand text and the cart with its count.
 */
public class Header extends LinearLayout {

    private final TextView title;
    private final TextView rightText;
    private final FrameLayout cartView;
    private final TextView cartCount;
    private final View back;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.header, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        back = findViewById(R.id.header_back);
        title = (TextView) findViewById(R.id.header_title);
        rightText = (TextView) findViewById(R.id.header_right);
        cartView = (FrameLayout) findViewById(R.id.header_cart);
        cartCount = (TextView) findViewById(R.id.header_cart_count);
    }

    /** Shows the title; back finishes the activity. */
    public void setActivityAndTitle(final Activity activity, String text) {
        title.setText(text);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public FrameLayout getCartView() {
        return cartView;
    }

    /** Shows how many lines the cart holds. */
    public void setCartCount() {
        cartCount.setText(String.valueOf(Globals.cartList.size()));
    }

    public TextView getRightTextView() {
        return rightText;
    }

    /** Hides the right-hand area: the text and the cart. */
    public void hideInfo() {
        rightText.setVisibility(GONE);
        cartView.setVisibility(GONE);
    }
}
