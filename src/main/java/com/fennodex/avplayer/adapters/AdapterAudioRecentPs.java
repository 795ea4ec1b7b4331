/*
 * Lists audio files by thumbnail and title, with a per-row menu for sharing. Each model supplies
 * its file path through getDATA. Binding hands that path to the thumbnail loader, and Share copies
 * the file into the app's cache folder. It then sends an ACTION_SEND intent carrying a
 * FileProvider URI and read permission. Row taps go to the constructor's listener with the adapter
 * position. audioList and filterList start as the same list, and getFilter builds its filter from
 * that list once and reuses it.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.AsyncBitmapFromMetadata;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.filters.FilterAudioRecentPs;
import com.fennodex.avplayer.models.ModelAudioRecentPs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class AdapterAudioRecentPs extends RecyclerView.Adapter<AdapterAudioRecentPs.MyHolder> implements Filterable {

    private Context context;
    public List<ModelAudioRecentPs> audioList, filterList;

    private FilterAudioRecentPs filter;
    private RecyclerViewClickListener mListener;

    public AdapterAudioRecentPs(Context context, List<ModelAudioRecentPs> audioList, RecyclerViewClickListener listener) {
        this.context = context;
        this.audioList = audioList;
        this.filterList = audioList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_audio_recent_ps, parent, false);
        return new MyHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // get data
        ModelAudioRecentPs modelAudioRecentPs = audioList.get(position);
        String id = modelAudioRecentPs.get_ID();
        String title = modelAudioRecentPs.getTITLE();
        String artist = modelAudioRecentPs.getARTIST();
        String duration = modelAudioRecentPs.getDURATION();
        String albumArt = modelAudioRecentPs.getALBUM_ART();
        String data = modelAudioRecentPs.getDATA();
        String size = modelAudioRecentPs.getSIZE();

        new AsyncBitmapFromMetadata(context, holder.thumbnailIv).execute(data);
        holder.titleTv.setText(title);

        // The handler keeps the position from this bind, so the menu acts on the item that held
        // that position when the row was bound.
        holder.moreBtn.setOnClickListener(view -> {
            showMoreOptions(holder.moreBtn, position); // use position in method parameters so tht it can be used in onMenuItemClickListener
                });
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) { //If filter not initialized
            // Created on first use and kept for later calls.
            filter = new FilterAudioRecentPs(filterList, this);
        }
        return filter;
    }

    private void showMoreOptions(ImageButton moreBtn, int position) {
        PopupMenu popupMenu = new PopupMenu(context, moreBtn, Gravity.END);

        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Share");

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            // Share is the only item, and it was added with id 1.
            if (id == 1) {
                shareAudio(position);
            }
            return false;
        });

        popupMenu.show();
    }

    private void shareAudio(int position) {
        ModelAudioRecentPs modelAudioRecentPs = audioList.get(position);
        String data = modelAudioRecentPs.getDATA();

        // The file is copied into app cache to get a FileProvider URI. If the copy fails, uri is
        // null: the copy has shown its message, and there is nothing to share.
        Uri uri = saveAudioToShare(data);
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("audio/mp3");
        context.startActivity(intent);
    }

    /**
     * Returns a content URI for a cache copy of audioPath. If the copy or the URI lookup throws,
     * it shows the exception's message in a toast and returns null.
     */
    private Uri saveAudioToShare(String audioPath) {
        File imgCache = new File(context.getCacheDir(), "images");
        Uri uri = null;
        try {
            imgCache.mkdirs(); //create new dir
            // A fixed name, so each share overwrites the previous copy.
            File file = new File(imgCache, "shared_audio.mp3");

            try (FileOutputStream stream = new FileOutputStream(file);
                 FileInputStream inputStream = new FileInputStream(audioPath)) {

                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies 1 KB at a time until read returns -1 at end of file; the
                // try-with-resources block closes both streams.
                while ((bytesRead = inputStream.read(buffer)) > 0){
                    stream.write(buffer, 0, bytesRead);
                }

                stream.flush();
            }

            // The authority from file_provider_path must match a FileProvider covering this cache
            // folder; otherwise getUriForFile throws and null is returned.
            uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_path), file);
        } catch (Exception e) {
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return uri;
    }

    /**
     * Grows the view from zero to full size around its centre over 500 ms.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    /**
     * Fades the view in from fully transparent over 1000 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }


    /**
     * Holds the row's views and forwards a tap on the row with getAdapterPosition, which is -1 if
     * the position is not known at that moment.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnailIv;
        TextView titleTv;
        ImageButton moreBtn;

        public MyHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.thumbnailIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            moreBtn = itemView.findViewById(R.id.moreBtn);

            // Sets the adapter's listener field to the listener the adapter passed in.
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view, getAdapterPosition());
        }
    }
}
