package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanvilio.videophone.contact.adapter.ContactsAdapter;

import java.util.List;

/**
 * The A-Z index at the side of a contact list. Touching or sliding over a letter shows it in the
 * bound TextView and scrolls the bound list to the section of that letter (or of the next letter
 * that has one).
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF888888;
    private static final int SELECTED_COLOR = 0xFF3F90F5;
    private static final int TOUCH_BG_COLOR = 0x22000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private TextView mTextDialog;
    private ListView mListView;
    private float mMaxTextSize;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The view that shows the touched letter large while the finger is on the bar; hidden
     * otherwise.
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The list the bar scrolls. Its adapter is read at each touch, so it may be set or changed
     * later.
     */
    public void bindToListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineOffset = (cell - (fm.bottom - fm.top)) / 2 - fm.top;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = i == mChoose;
            mPaint.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
            mPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float y = getPaddingTop() + cell * i + baselineOffset;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return false;
        }
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(TOUCH_BG_COLOR);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (index != mChoose) {
                    mChoose = index;
                    onLetterTouched(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
        }
    }

    private void onLetterTouched(String letter) {
        if (mTextDialog != null) {
            mTextDialog.setText(letter);
            mTextDialog.setVisibility(View.VISIBLE);
        }
        if (mListView == null) {
            return;
        }
        // The letter itself, or else the next letter down the bar that has a section.
        int start = indexOfLetter(letter);
        for (int i = start; i >= 0 && i < LETTERS.length; i++) {
            int position = getPositionForLetter(LETTERS[i]);
            if (position >= 0) {
                mListView.setSelection(position + mListView.getHeaderViewsCount());
                return;
            }
        }
    }

    private static int indexOfLetter(String letter) {
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The adapter position of the first row of {@code letter}'s section, -1 if there is none.
     * Works with adapters that index their sections themselves, and with the contact list's
     * sectioned adapter, whose rows are each section's header followed by its items.
     */
    private int getPositionForLetter(String letter) {
        Adapter adapter = mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof ContactsAdapter) {
            ContactsAdapter<?> contactsAdapter = (ContactsAdapter<?>) adapter;
            List<String> headers = contactsAdapter.getHeaders();
            int position = 0;
            for (int section = 0; section < headers.size(); section++) {
                if (letter.equals(headers.get(section))) {
                    return position;
                }
                position += 1 + contactsAdapter.getCountForSection(section);
            }
            return -1;
        }
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            if (sections != null) {
                for (int i = 0; i < sections.length; i++) {
                    if (sections[i] != null && letter.equals(sections[i].toString())) {
                        return indexer.getPositionForSection(i);
                    }
                }
            }
        }
        return -1;
    }
}
