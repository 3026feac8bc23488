/*
 * Shows live call statistics as a popup table anchored above a view. The constructor reads pixel
 * sizes, inflates the layout and builds a fixed set of TableRow grids. The video and screen-share
 * sections are added only if the current session is a video call when the window is built.
 * showUpOf fills the table from the cached statistic, registers for updates, measures the content,
 * and places the window centred horizontally above the anchor, with an indicator shifted to point
 * at the anchor's centre. Each update is posted to the UI thread and written into cells by sub-row
 * index, and dismissing unregisters the listener and notifies an optional outside listener.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilio.videophone.R;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.videophone.common.wrapper.CallStatistic;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.Utils;

public class StatisticWindow implements PopupWindow.OnDismissListener, CallManager.CallStatisticUpdateListener {
    private static final String TAG = StatisticWindow.class.getSimpleName();

    /**
     * Placeholder for the send column of screen-share rows, where only receive values are filled
     * in.
     */
    private static final String EMPTY = "-";

    private Context mContext;

    private TableRow mHeaderRow;
    private TableRow mAudioRow;
    private TableRow mVideoRow;
    private TableRow mScreenShareRow;
    private TableRow mProtocolRow;
    private TableRow mDeviceInfoRow;

    private TextView mNameText;
    private TextView mNumberText;

    /**
     * Pixel sizes read once in the constructor; DividerTextView and TableRow read mDividerSize,
     * mTextSize, mTitleWidth and the column sizes, so these must be set before initLayout builds
     * any row.
     */
    private Resources mResource;
    private int mMaxWidth;
    private int mTitleWidth;
    private int mTextPaddingLeft;
    private int mColumnWidth;
    private int mColumnHeight;
    private int mDividerSize;
    private int mTotalHeight;
    private int mTextSize;
    private int mWindowMarginBottom;

    private PopupWindow mWindow;
    private ViewGroup mScrollContainer;
    private ViewGroup mHeaderContainer;
    private View mIndicatorContainer;
    private View mIndicator;
    private View mLayout;

    private PopupWindow.OnDismissListener mLsnr;

    public StatisticWindow(Context context) {
        mContext = context;
        mResource = context.getResources();

        mMaxWidth = mResource.getDimensionPixelSize(R.dimen.talking_stat_width);
        mTitleWidth = mResource.getDimensionPixelSize(R.dimen.talking_stat_title_width);
        mTextPaddingLeft = mResource.getDimensionPixelSize(R.dimen.talking_stat_padding_left);
        mColumnWidth = mResource.getDimensionPixelSize(R.dimen.talking_stat_column_width);
        mColumnHeight = mResource.getDimensionPixelSize(R.dimen.talking_stat_column_height);
        mDividerSize = mResource.getDimensionPixelSize(R.dimen.talking_stat_divider);
        mTotalHeight = mResource.getDimensionPixelSize(R.dimen.talking_stat_total_height);
        mTextSize = mResource.getDimensionPixelSize(R.dimen.talking_stat_textsize);
        mWindowMarginBottom = mResource.getDimensionPixelSize(R.dimen.talking_pop_window_margin_bottom);

        // Inflated with no parent, so the window's own width and height set in showUpOf decide the
        // popup size.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.statistic_window, null);
        mNameText = (TextView) mLayout.findViewById(R.id.name);
        mNumberText = (TextView) mLayout.findViewById(R.id.number);
        mScrollContainer = (ViewGroup) mLayout.findViewById(R.id.scrollContainer);
        mHeaderContainer = (ViewGroup) mLayout.findViewById(R.id.headerContainer);
        // Needs the two containers found above and the dimension fields, so it runs only after
        // both are set.
        initLayout();

        mIndicatorContainer = mLayout.findViewById(R.id.indicatorContainer);
        mIndicator = mLayout.findViewById(R.id.indicator);

        // The window gets this object as its dismiss listener so that closing it by any path stops
        // statistic updates.
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(null);
        mWindow.setContentView(mLayout);
        mWindow.setAnimationStyle(R.style.anim_pop_window);
        mWindow.setOnDismissListener(this);
    }

    @SuppressWarnings("deprecation")
	private void initLayout() {
        // Header: 3 columns, 1 sub-row, and isFirstTitle set, so its cells are bold on grey and
        // draw no top divider.
        mHeaderRow = new TableRow(mContext, 3,1,true,false);
        mHeaderRow.setBackgroundColor(0xfff3f3f3);
        mHeaderContainer.addView(mHeaderRow);

        // Audio block: 3 columns, 5 sub-rows, and isFirstRow set, so its title and first sub-row
        // skip the top divider where they meet the header.
        mAudioRow = new TableRow(mContext, 3, 5,false,true);
        mAudioRow.setTitle(R.string.cs_audio);
        mScrollContainer.addView(mAudioRow);

        // Checked only once. If the call is not video at this moment, mVideoRow and
        // mScreenShareRow stay null and updateData skips them, even if video starts later.
        CallSession session = CallManager.getInstance().getCurrentSession();
        if (session != null && session.isVideoTalking) {
            // video row
            mVideoRow = new TableRow(mContext, 3, 7);
            mVideoRow.setTitle(R.string.cs_video);
            mScrollContainer.addView(mVideoRow);

            // screen share row
            mScreenShareRow = new TableRow(mContext, 3, 4);
            mScreenShareRow.setTitle(R.string.cs_share);
            mScrollContainer.addView(mScreenShareRow);
        }

        // protocol row
        mProtocolRow = new TableRow(mContext, 1, 1);
        mProtocolRow.setTitle(R.string.cs_protocol);
        mScrollContainer.addView(mProtocolRow);

        // User-Agent
        mDeviceInfoRow = new TableRow(mContext, 1, 1);
        mDeviceInfoRow.setTitle(R.string.cs_device_info);
        mScrollContainer.addView(mDeviceInfoRow);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Fills the data before measuring so the measured size fits the current text. Registers the
     * listener so later statistics keep refreshing the table until onDismiss.
     */
    public void showUpOf(View view, int x) {
        updateData(CallManager.getInstance().getCachedCallStatistic());
        CallManager.getInstance().registerCallStatisticListener(this);

        // In UNSPECIFIED mode the width size is ignored, so the content takes its natural width;
        // the height is capped at mTotalHeight.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(mMaxWidth, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(mTotalHeight, View.MeasureSpec.AT_MOST));

        YLog.i(TAG, "width:" + mLayout.getMeasuredWidth() + " height:" + mLayout.getMeasuredHeight());
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        Rect outRect = new Rect();
        view.getWindowVisibleDisplayFrame(outRect);
        // Space between the top of the visible frame and the anchor, less the bottom margin and
        // 10dp. Example: anchor y 900, margin 20, frame top 50, 10dp as 30px gives 800, and height
        // is the smaller of that and the measured height.
        int maxHeight = pos[1] - mWindowMarginBottom - outRect.top - DisplayUtils.dip2px(mContext, 10);
        int height = Math.min(maxHeight, mLayout.getMeasuredHeight());
        mWindow.setWidth(mLayout.getMeasuredWidth());
        mWindow.setHeight(height);
        // Centres the window in the visible frame: a frame 1080 wide and a window 900 wide give
        // left 90. top puts the window's bottom mWindowMarginBottom above the anchor.
        int left = (outRect.width() - mWindow.getWidth()) / 2;
        int top = pos[1] - height - mWindowMarginBottom;

        // Anchor centre relative to the window's left edge, less half the indicator width; uses
        // the indicator size from the measure pass above. Example: pos[0] 400, anchor width 200,
        // left 90, indicator 40 gives 390.
        int indicatorLeft = pos[0] + view.getWidth() / 2 - left - mIndicator.getMeasuredWidth() / 2;
        mIndicatorContainer.setPadding(indicatorLeft, 0, 0, 0);

        mWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, left, top);
    }

    private String getString(int str) {
        return mContext.getString(str);
    }

    /**
     * A null statistic leaves the previous text in place. Sub-row indices must stay below the
     * counts given in initLayout (audio 5, video 7, share 4). Three-entry arrays fill the label,
     * receive and send columns.
     */
    private void updateData(CallStatistic cs) {
        if (cs != null) {
            mNameText.setText(mContext.getString(R.string.cs_name, cs.name));
            mNumberText.setText(mContext.getString(R.string.cs_number, cs.number));

            // Label cell, then the receive and send totals, each prefixed by its label string.
            mHeaderRow.setSubRow(0,
                    new String[]{
                            getString(R.string.cs_total_bandwidth),
                            getString(R.string.cs_recv) + cs.totalBandWidthRecv,
                            getString(R.string.cs_send) + cs.totalBandWidthSend
                    });


            // Protocol and device-info rows have one column, so they take one-element arrays.
            mProtocolRow.setSubRow(0, new String[]{cs.protocol});
            mDeviceInfoRow.setSubRow(0, new String[]{cs.userAgent});

            mAudioRow.setSubRow(0, new String[]{
                    getString(R.string.cs_codec),
                    cs.audioCodecRecv,
                    cs.audioCodecSend
            });
            mAudioRow.setSubRow(1, new String[]{
                    getString(R.string.cs_bandwidth),
                    cs.audioBandWidthRecv,
                    cs.audioBandWidthSend
            });
            mAudioRow.setSubRow(2, new String[]{
                    getString(R.string.cs_sample_rate),
                    cs.audioSampleRateRecv,
                    cs.audioSampleRateSend
            });
            mAudioRow.setSubRow(3, new String[]{
                    getString(R.string.cs_jitter),
                    cs.audioJitterRecv,
                    cs.audioJitterSend
            });
            mAudioRow.setSubRow(4, new String[]{
                    getString(R.string.cs_total_packet_lost),
                    cs.audioTotalLostRecv,
                    cs.audioTotalLostSend
            });

            // Matches the conditional creation in initLayout.
            if (mVideoRow != null) {
                mVideoRow.setSubRow(0, new String[]{
                        getString(R.string.cs_resolution),
                        cs.videoResolutionRecv,
                        cs.videoResolutionSend
                });
                mVideoRow.setSubRow(1, new String[]{getString(R.string.cs_codec), cs.videoCodecRecv, cs.videoCodecSend});
                mVideoRow.setSubRow(2, new String[]{getString(R.string.cs_bandwidth), cs.videoBandWidthRecv, cs.videoBandWidthSend});
                mVideoRow.setSubRow(3, new String[]{getString(R.string.cs_frame_rate), cs.videoFrameRateRecv, cs.videoFrameRateSend});
                mVideoRow.setSubRow(4, new String[]{getString(R.string.cs_jitter), cs.videoJitterRecv, cs.videoJitterSend});
                mVideoRow.setSubRow(5, new String[]{getString(R.string.cs_total_packet_lost), cs.videoTotalLostRecv, cs.videoTotalLostSend});
                mVideoRow.setSubRow(6, new String[]{getString(R.string.cs_packet_lost), cs.videoLostPercentRecv, cs.videoLostPercentSend});
            }

            if (mScreenShareRow != null) {
                mScreenShareRow.setSubRow(0, new String[]{
                        getString(R.string.cs_resolution),
                        cs.shareResolutionRecv,
                        EMPTY
                });
                mScreenShareRow.setSubRow(1, new String[]{getString(R.string.cs_codec), cs.shareCodecRecv, EMPTY});
                mScreenShareRow.setSubRow(2, new String[]{getString(R.string.cs_bandwidth), cs.shareBandWidthRecv, EMPTY});
                mScreenShareRow.setSubRow(3, new String[]{getString(R.string.cs_frame_rate), cs.shareFrameRateRecv, EMPTY});
            }
        }
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener lsnr) {
        mLsnr = lsnr;
    }

    /**
     * Runs on every close of the popup. Unregistering stops further posted updates; a later
     * showUpOf registers again.
     */
    @Override
    public void onDismiss() {
        CallManager.getInstance().unregisterCallStatisticListener(this);
        if (mLsnr != null) {
            mLsnr.onDismiss();
        }
    }

    @Override
    public void onCallStatisticUpdated(final CallStatistic statistic) {
        // View.post runs the update on the UI thread, where TextView text must be changed,
        // whatever thread delivers the statistic.
        if (mLayout != null) {
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateData(statistic);
                }
            });
        }

    }

    /**
     * Text cell that draws divider lines on the sides picked by gravity flags. Each line is offset
     * by half the stroke width so the whole stroke stays inside the view; a 2px divider draws the
     * top line at y 1.
     */
    class DividerTextView extends TextView {
        private Paint mPaint;
        private int mDividerGravity;
        private int mDividerWidth;

        public DividerTextView(Context context, int dividerGravity) {
            super(context);
            mDividerGravity = dividerGravity;
            // Keeps onDraw called so the divider lines are painted.
            setWillNotDraw(false);
            mDividerWidth = mDividerSize;
            mPaint = new Paint();
            mPaint.setStrokeWidth(mDividerWidth);
            mPaint.setColor(0xffe6e6e6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each side is tested separately, so a combination such as TOP|RIGHT draws two lines.
            if (Utils.hasGravity(mDividerGravity, Gravity.TOP)) {
                canvas.drawLine(0, mDividerWidth / 2, getWidth(), mDividerWidth / 2, mPaint);
            }
            if (Utils.hasGravity(mDividerGravity, Gravity.BOTTOM)) {
                canvas.drawLine(0, getHeight() - mDividerWidth / 2, getWidth(), getHeight() - mDividerWidth / 2, mPaint);
            }

            if (Utils.hasGravity(mDividerGravity, Gravity.LEFT)) {
                canvas.drawLine(mDividerWidth / 2, 0, mDividerWidth / 2, getHeight(), mPaint);
            }
            if (Utils.hasGravity(mDividerGravity, Gravity.RIGHT)) {
                canvas.drawLine(getWidth() - mDividerWidth / 2, 0, getWidth() - mDividerWidth / 2, getHeight(), mPaint);
            }
        }
    }

    /**
     * Horizontal row with a bold title cell on the left and a vertical stack of r sub-rows with c
     * cells each. Cells are stored row-major at m*c+n; for example, with c 3, sub-row 2, column 1
     * is index 7.
     */
    class TableRow extends LinearLayout {
        private LinearLayout mSubRowContainer;
        private DividerTextView mTitleView;
        private DividerTextView[] mTextViews;
        private int mColumnCount;

        public TableRow(Context context, int c, int r) {
            this(context,c,r,false,false);
        }

        /**
         * The flags pick the top dividers. With both false, the title and every cell draw top and
         * right lines. isFirstRow drops the top line on the title and the first sub-row.
         * isFirstTitle drops it everywhere and makes the cells bold on grey.
         */
        public TableRow(Context context, int c, int r,boolean isFirstTitle,boolean isFirstRow) {
            super(context);
            mColumnCount = c;
            mTextViews = new DividerTextView[c * r];
            if (!isFirstTitle && !isFirstRow) {
                mTitleView = new DividerTextView(context, Gravity.TOP | Gravity.RIGHT);
            } else {
                mTitleView = new DividerTextView(context, Gravity.RIGHT);
            }
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mTitleView.setTextColor(0xff4d4d4d);
            mTitleView.setBackgroundColor(0xfff3f3f3);
            // Fixed title width, and match-parent height so the title spans all sub-rows.
            LayoutParams t = new LayoutParams(mTitleWidth, LayoutParams.MATCH_PARENT);
            addView(mTitleView, t);

            mSubRowContainer = new LinearLayout(StatisticWindow.this.mContext);
            mSubRowContainer.setOrientation(LinearLayout.VERTICAL);
            LayoutParams s = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mSubRowContainer, s);

            for (int m = 0; m < r; ++m) {
                LinearLayout row = new LinearLayout(StatisticWindow.this.mContext);
                LayoutParams s0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mSubRowContainer.addView(row, s0);
                for (int n = 0; n < c; ++n) {
                    DividerTextView textview;
                    if (!isFirstTitle && (!isFirstRow || m != 0)) {
                        textview = new DividerTextView(context, Gravity.TOP | Gravity.RIGHT);
                    } else {
                        textview = new DividerTextView(context, Gravity.RIGHT);
                    }
                    textview.setGravity(Gravity.CENTER_VERTICAL);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                    textview.setTextColor(0xff4d4d4d);
                    textview.setPadding(mTextPaddingLeft, 0, 0, 0);
                    if(isFirstTitle){
                        textview.setTypeface(Typeface.DEFAULT_BOLD);
                        textview.setBackgroundColor(0xfff3f3f3);
                    }
                    LayoutParams s1;
                    // A one-column row uses triple-width cells to match the three-column rows.
                    if (mColumnCount == 1) {
                        s1 = new LayoutParams(3 * mColumnWidth, mColumnHeight);
                    } else {
                        s1 = new LayoutParams(mColumnWidth, mColumnHeight);
                    }
                    row.addView(textview, s1);
                    mTextViews[m * c + n] = textview;
                }
            }
        }

        /**
         * Writes str[i] into column i of sub-row r. A shorter array leaves the remaining cells
         * unchanged, and entries beyond the column count would land in the next sub-row's cells.
         */
        public void setSubRow(int r, String[] str) {
            for (int i = 0; i < str.length; ++i) {
                mTextViews[mColumnCount * r + i].setText(str[i]);
            }
        }

        /**
         * Takes a string resource id.
         */
        public void setTitle(int title) {
            mTitleView.setText(title);
        }
    }

}
