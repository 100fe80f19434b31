/*
 * Shows a product image in an ImageView from a local file cache, falling back to a download. The
 * file is named after the last path segment of the URL and lives under the app's external files
 * directory. A cached file is decoded and shown at once. Otherwise the placeholder is shown while
 * one of two pool threads downloads the file, decodes it and posts the bitmap back through a
 * main-looper Handler. DisplayImage touches the view directly, so it must be called on the main
 * thread.
 */
package com.syvaria.valeanuandrei.toasted.ToastedUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows product images: the file that DownloadImagesFromURL saved for the URL, else the
 * placeholder while the image is downloaded off the main thread.
 */
public class ImageLoader {
    private final File dir;
    /**
     * Two worker threads, so at most two downloads run at once; the others queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        dir = new File(context.getExternalFilesDir(null), "images/products");
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        // The tag tells a recycled row's view which image it waits for.
        imageView.setTag(url);
        // decodeFile returns null when the file is missing or can't be decoded, and that sends the
        // view down the download path.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.placeholder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the download leaves no readable file, the decode below gives null and the
                    // placeholder stays.
                    ResourceManager.DownloadImageFromHTTP(new URL(url), file.getName(), dir.getPath());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                final Bitmap downloaded = BitmapFactory.decodeFile(file.getPath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another URL while this one downloaded, so
                        // the bitmap is applied only while the tag still matches.
                        if (downloaded != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(downloaded);
                        }
                    }
                });
            }
        });
    }
}
