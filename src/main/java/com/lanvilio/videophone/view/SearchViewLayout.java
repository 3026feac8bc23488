/*
 * A search bar that starts as a centered hint label with a search icon. On its first click, it
 * shows a SearchView edit field, focuses it and opens the soft keyboard. Both children are built
 * in code at the same fixed height, centered vertically and stacked in this RelativeLayout, and
 * switchMode sets their visibility for the current mode. Once input mode is set, further clicks
 * change nothing.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.Utils;

public class SearchViewLayout extends RelativeLayout implements View.OnClickListener {
    public static final int MODE_NORMAL = 1;
    public static final int MODE_INPUT = 2;
    /**
     * MODE_NORMAL or MODE_INPUT. Only onClick changes it, and only from normal to input.
     */
    private int mode = MODE_NORMAL;
    private SearchView mSearchView;
    private TextView mSearchTv;

    public SearchViewLayout(Context context) {
        super(context);
        init();
    }

    public SearchViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnClickListener(this);
        this.setBackgroundColor(getResources().getColor(R.color.white));
        mSearchTv = new TextView(getContext());
        mSearchTv.setText(R.string.contacts_search);
        mSearchTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSearchTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search,0,0,0);
        mSearchTv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen
                .search_view_drawable_padding));
        mSearchTv.setTextColor(getResources().getColor(R.color.text_gray));
        mSearchTv.setGravity(Gravity.CENTER);
        int height = getResources().getDimensionPixelOffset(R.dimen.search_view_height);
        // The label sits in a vertical LinearLayout that carries the background, so the background
        // spans the full width while the label stays centered at its own width.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.search_view_bg_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        linearLayout.addView(mSearchTv, params);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.addRule(CENTER_VERTICAL);
        addView(linearLayout, lp);

        mSearchView = new SearchView(getContext());
        mSearchView.setHint(R.string.contacts_search);
        mSearchView.setGravity(Gravity.CENTER_VERTICAL);
        mSearchView.setBackgroundResource(R.drawable.search_view_bg_selector);
        mSearchView.setTextColor(getResources().getColor(R.color.text_dark));
        mSearchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = getResources().getDimensionPixelOffset(R.dimen.contact_search_padding);
        mSearchView.setPadding(padding,0,padding,0);
        mSearchView.setIncludeFontPadding(false);
        mSearchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search,0, R.drawable
                .icon_clear_selector,0);
        mSearchView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen
                .search_view_drawable_padding));
        // Added after the label, so the field lies on top of it at the same size and position.
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.addRule(CENTER_VERTICAL);
        addView(mSearchView,lp);
        // Applies MODE_NORMAL at start: the field is GONE and the label is shown.
        switchMode();
    }

    private void switchMode() {
        switch (mode) {
            case MODE_NORMAL:
                mSearchView.setVisibility(View.GONE);
                mSearchTv.setVisibility(View.VISIBLE);
                break;
            case MODE_INPUT:
                mSearchView.setVisibility(View.VISIBLE);
                // Focus is requested before the input method is shown so that the keyboard targets
                // the field.
                mSearchView.requestFocus();
                mSearchTv.setVisibility(View.GONE);
                Utils.showInputMethod(getContext(), mSearchView);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks made while already in input mode are ignored.
        if (mode == MODE_NORMAL){
            mode = MODE_INPUT;
            switchMode();
        }
    }
}
