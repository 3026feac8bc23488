package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text at the character where a line is full instead of at word
 * boundaries, so long user names, numbers and e-mail addresses fill each line rather than
 * jumping whole to the next one. The text given to setText is kept; only the shown text gets
 * the breaks.
 */
public class AutoSplitTextView extends TextView {

    private CharSequence mRawText;
    private boolean mSplitting;
    private int mSplitWidth;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mSplitting) {
            mRawText = text;
            mSplitWidth = 0;
        }
        super.setText(text, type);
        if (!mSplitting) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available > 0 && available != mSplitWidth && !TextUtils.isEmpty(mRawText)) {
            mSplitWidth = available;
            String split = autoSplit(mRawText.toString(), getPaint(), available);
            if (!split.contentEquals(getText())) {
                mSplitting = true;
                setText(split);
                mSplitting = false;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Puts a line break wherever the next character would overflow {@code width}; the raw
     * text's own line breaks stay.
     */
    private static String autoSplit(String raw, Paint paint, int width) {
        String[] lines = raw.replaceAll("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (paint.measureText(line) <= width) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    float w = paint.measureText(String.valueOf(ch));
                    if (lineWidth + w > width && lineWidth > 0) {
                        sb.append('\n');
                        lineWidth = 0;
                    }
                    sb.append(ch);
                    lineWidth += w;
                }
            }
            if (l < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
