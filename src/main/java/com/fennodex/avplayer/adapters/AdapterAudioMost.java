/*
 * Lists audio files with their listening progress and offers sharing from a per-row menu.
 * onBindViewHolder reads millisecond duration and progress strings from each model. It fills a
 * progress bar with them and shows each as whole minutes or, under a minute, as seconds. Row taps
 * go to the constructor's listener with the row's adapter position. The more button opens a
 * one-item popup whose Share entry copies the file into app cache and sends it through a
 * FileProvider URI. audioMostList and filterList start as the same list, and the filter is built
 * from it on first request.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.AsyncBitmapFromMetadata;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.filters.FilterAudioMost;
import com.fennodex.avplayer.models.ModelAudioMost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AdapterAudioMost extends RecyclerView.Adapter<AdapterAudioMost.HolderAudioMost> implements Filterable {

    private Context context;
    public ArrayList<ModelAudioMost> audioMostList, filterList;
    private FilterAudioMost filter;

    /**
     * Receives row taps; each view holder also writes the same listener back into this field when
     * it is created.
     */
    private RecyclerViewClickListener mListener;

    // constructor
    public AdapterAudioMost(Context context, ArrayList<ModelAudioMost> audioMostList, RecyclerViewClickListener listener) {
        this.context = context;
        this.audioMostList = audioMostList;
        this.filterList = audioMostList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public HolderAudioMost onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate layout row_audio_most.xml
        View view = LayoutInflater.from(context).inflate(R.layout.row_audio_most, parent, false);
        return new HolderAudioMost(view, mListener);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) { //If filter not initialized
            // Built once and reused, holding the list the adapter was constructed with.
            filter = new FilterAudioMost(filterList, this);
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAudioMost holder, int position) {
        // get data from model and set data to views
        ModelAudioMost model = audioMostList.get(position);
        int id = model.getId();
        String audioTitle = model.getTitle();
        String duration = model.getDuration().trim();
        String progress = model.getProgress().trim();
        String lastPlayed = model.getLastPlayed();
        String data = model.getPath();
        String relativePath = model.getRelativePath();
        String playCount = model.getPlayCount();

        // Blank values become "0" so the parse calls below get a number. The strings must be whole
        // milliseconds, and Integer.parseInt needs them to fit in an int.
        if (progress.equals("") || progress == null) {
            progress = "0";
        }

        if (duration.equals("") || duration == null) {
            duration = "0";
        }

        holder.audioProgressPb.setMax(Integer.parseInt(duration));
        holder.audioProgressPb.setProgress(Integer.parseInt(progress));
        long audio_minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(progress));
        // Seconds left over after whole minutes: for progress 125,000 ms, minutes are 2 and
        // seconds are 125 − 120 = 5.
        long audio_seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(progress)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(progress)));

        long total_minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration));
        long total_seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)));

        // Only one unit is shown: 125,000 ms shows "2 MIN", while 45,000 ms has 0 minutes and
        // shows "45 SEC".
        if (audio_minutes <= 0) {
            holder.audioTimeTv.setText(audio_seconds + " SEC");
        } else {
            holder.audioTimeTv.setText(audio_minutes + " MIN");
        }

        // The total follows the same rule: a duration of 200,000 ms is 3 whole minutes and shows
        // "Duration: 3 min".
        if (total_minutes <= 0) {
            holder.durationTv.setText("Duration: " + total_seconds + " sec");
        } else {
            holder.durationTv.setText("Duration: " + total_minutes + " min");
        }

        // set data, audio
        new AsyncBitmapFromMetadata(context, holder.thumbnailIv).execute(data);
        holder.titleTv.setText(audioTitle);
        holder.audioPathTv.setText(relativePath);

        // handle more button click, show popup menu for this position
        holder.moreBtn.setOnClickListener(view -> {
            showMoreOptions(holder.moreBtn, position); // use position in method parameters so tht it can be used in onMenuItemClickListener
        });

    }

    @Override
    public int getItemCount() {
        return audioMostList.size(); // size of list
    }


    // view holder class
    class HolderAudioMost extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailIv;
        private TextView titleTv, durationTv, audioTimeTv, audioPathTv;
        private ImageButton moreBtn;
        private ProgressBar audioProgressPb;

        public HolderAudioMost(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            // init views
            thumbnailIv = itemView.findViewById(R.id.thumbnailIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            audioPathTv = itemView.findViewById(R.id.audioPathTv);
            durationTv = itemView.findViewById(R.id.durationTv);
            audioTimeTv = itemView.findViewById(R.id.audioTimeTv);
            moreBtn = itemView.findViewById(R.id.moreBtn);
            audioProgressPb = itemView.findViewById(R.id.audioProgressPb);

            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the item's position is not
            // known at that moment, so the listener can receive -1.
            mListener.onClick(view, getAdapterPosition());
        }
    }

    private void showMoreOptions(ImageButton moreBtn, int position) {
        // show popup menu with more options such as share

        // creating popup menu
        PopupMenu popupMenu = new PopupMenu(context, moreBtn, Gravity.END);

        // items to show in more popup menu
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Share");

        // handle popup menu item on click
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            // 1 is the id the Share item was given when it was added.
            if (id == 1) {
                shareAudio(position);
            }

            return false;
        });

        // show popup menu
        popupMenu.show();
    }

    private void shareAudio(int position) {
        // get current audio path
        ModelAudioMost model = audioMostList.get(position);
        String data = model.getPath();

        // The audio is copied into app cache so FileProvider can hand out a content URI. If the
        // copy fails, uri is null: the copy has shown its message, and there is nothing to share.
        Uri uri = saveAudioToShare(data); // copy audio to cache, to be able to share it
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("audio/mp3");
        context.startActivity(intent);
    }

    /**
     * Copies the file at audioPath into the cache and returns a content URI for the copy. On any
     * exception it shows the exception's message in a toast and returns null.
     */
    private Uri saveAudioToShare(String audioPath) {
        // create new directory under cache to save the audio to share
        File imgCache = new File(context.getCacheDir(), "images");
        Uri uri = null;
        try {
            imgCache.mkdirs(); // create new dir
            File file = new File(imgCache, "shared_audio.mp3"); // same name each time, so the previous copy is overwritten

            // copy bytes of the audio from its path
            try (FileOutputStream stream = new FileOutputStream(file);
                 FileInputStream inputStream = new FileInputStream(audioPath)) {
                // Copies in 1 KB chunks until read returns -1 at end of file; try-with-resources
                // closes both streams even when a read or write throws.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    stream.write(buffer, 0, bytesRead);
                }

                stream.flush();
            }

            // The authority comes from the file_provider_path string and must match a FileProvider
            // declared for a path that covers this cache folder; otherwise getUriForFile throws,
            // and the catch below returns null.
            uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_path), file);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
}
