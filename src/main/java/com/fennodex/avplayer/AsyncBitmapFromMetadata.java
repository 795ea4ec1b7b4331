/*
 * Loads the cover art embedded in a media file off the main thread and shows it in the given
 * ImageView. doInBackground reads the picture bytes from the URI in its first argument and decodes
 * them. onPostExecute then sets that bitmap, or a fallback drawable when no art was found or
 * loading failed.
 */
package com.fennodex.avplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

public class AsyncBitmapFromMetadata extends AsyncTask<String, Integer, Bitmap> {
    private static final String TAG = "AudioArt_TAG";

    private Context context;
    private ImageView imageView;

    public AsyncBitmapFromMetadata(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            Bitmap bitmap = null;
            // With no argument the task yields null, so the fallback image is shown.
            if (strings.length > 0) {
                String filePath = strings[0];

                MediaMetadataRetriever metadataRetriver = new MediaMetadataRetriever();
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // The string is parsed as a URI and opened through the context passed to the
                    // constructor.
                    metadataRetriver.setDataSource(context, Uri.parse(filePath));

                    byte[] imageByte = metadataRetriver.getEmbeddedPicture();

                    // A file with no embedded picture returns null here, and bitmap stays null.
                    if (imageByte != null) {
                        bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, bitmapOptions);
                    }
                } finally {
                    // Runs in finally, so the retriever is released even when setDataSource or
                    // decoding throws.
                    metadataRetriver.release();
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as a source that cannot be opened, is logged and treated the same
            // as having no art.
            Log.d(TAG, "doInBackground: " + e.getMessage());
            return null;
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        try {
            if (bitmap != null) {
                Log.d(TAG, "onPostExecute: Have Art Image");
                imageView.setImageBitmap(bitmap);
            } else {
                Log.d(TAG, "onPostExecute: Not Have Art Image");
                // Shown both when the file has no art and when loading failed, because both cases
                // arrive here as null.
                imageView.setImageResource(R.drawable.ic_audiolist_red);
            }
        } catch (Exception e) {
            Log.d(TAG, "onPostExecute: " + e.getMessage());
        }

    }
}
