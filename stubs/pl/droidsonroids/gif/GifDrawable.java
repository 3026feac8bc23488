/*
 * Stands in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder
 * (libpl_droidsonroids_gif.so, ARM only) cannot load here. Only the members the app calls
 * (lib/ylalbum ImageLoadUtils, AlbumPreviewAdapter): opening a file that is not a GIF fails with an
 * IOException, as the library's GifIOException does, so callers fall back to their bitmap path; a
 * GIF shows its first frame (no animation); recycle frees the bitmap.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), firstFrame(file));
    }

    public void recycle() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private static Bitmap firstFrame(File file) throws IOException {
        byte[] head = new byte[6];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(head);
        }
        String magic = n == 6 ? new String(head, StandardCharsets.US_ASCII) : "";
        if (!magic.equals("GIF87a") && !magic.equals("GIF89a")) {
            throw new IOException("not a GIF: " + file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        return bitmap;
    }
}
