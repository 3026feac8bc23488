/*
 * Replacement (stand-in) for io.github.lizhangqu.coreprogress.ProgressHelper (the okhttp3 progress
 * helper library, not served by any registry). Written from the app's caller
 * (videophone/util/HttpClientUtil): withProgress wraps an okhttp3 RequestBody so that the bytes
 * okhttp writes to the connection are counted and reported to a ProgressUIListener on the main
 * thread (at most every PROGRESS_INTERVAL_MS, and always once the whole body is written).
 */
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressHelper {
    static final long PROGRESS_INTERVAL_MS = 100;

    private ProgressHelper() {
    }

    public static RequestBody withProgress(RequestBody body, ProgressUIListener listener) {
        if (body == null) {
            throw new IllegalArgumentException("body == null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        return new ProgressRequestBody(body, listener);
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final ProgressUIListener mListener;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        ProgressRequestBody(RequestBody body, ProgressUIListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        /**
         * okhttp may write a body more than once (retries), so counting starts over on each write.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            CountingSink counting = new CountingSink(sink, total, start);
            BufferedSink buffered = Okio.buffer(counting);
            mBody.writeTo(buffered);
            buffered.flush();
            if (!counting.reportedEnd) {
                report(counting.written, total, start);
            }
        }

        private void report(final long written, final long total, long start) {
            long elapsed = SystemClock.elapsedRealtime() - start;
            final float percent = total > 0 ? (float) written / total : 0f;
            final float speed = elapsed > 0 ? written * 1000f / elapsed : written;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onUIProgressChanged(written, total, percent, speed);
                }
            });
        }

        private class CountingSink extends ForwardingSink {
            private final long total;
            private final long start;
            long written;
            boolean reportedEnd;
            private long lastReport;

            CountingSink(Sink delegate, long total, long start) {
                super(delegate);
                this.total = total;
                this.start = start;
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                long now = SystemClock.elapsedRealtime();
                boolean end = total > 0 && written >= total;
                if (end || now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    reportedEnd = end;
                    report(written, total, start);
                }
            }
        }
    }
}
