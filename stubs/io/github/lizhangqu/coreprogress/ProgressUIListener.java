/*
 * Replacement (stand-in) for io.github.lizhangqu.coreprogress.ProgressUIListener (the okhttp3
 * progress helper library, not served by any registry). Written from the app's caller
 * (videophone/util/HttpClientUtil): receives the progress of a body written through
 * ProgressHelper.withProgress, on the main thread.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    /**
     * @param numBytes   bytes written so far
     * @param totalBytes body length, or -1 when unknown
     * @param percent    numBytes / totalBytes as a fraction from 0 to 1 (0 while the length is
     *                   unknown)
     * @param speed      bytes per second since the body started to be written
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
