/*
 * Lists recently played audio files, each with a thumbnail, a title, a total length and a bar
 * showing how far it was played. Binding parses milliseconds the same way as the other audio
 * lists, but the time label shows the total duration, not the position reached. Row taps go to the
 * constructor's listener with the adapter position. audioRecentsList and filterList start as the
 * same list, and the filter is built from it once, on first request.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.AsyncBitmapFromMetadata;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.filters.FilterAudioRecent;
import com.fennodex.avplayer.models.ModelAudioRecent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AdapterAudioRecent extends RecyclerView.Adapter<AdapterAudioRecent.HolderAudioMost> implements Filterable {

    private Context context;
    public ArrayList<ModelAudioRecent> audioRecentsList, filterList;

    private FilterAudioRecent filter;

    private RecyclerViewClickListener mListener;

    /**
     * Handed in by the caller; this class only stores it.
     */
    private RelativeLayout recentPlayedRl;

    // constructor
    public AdapterAudioRecent(Context context, ArrayList<ModelAudioRecent> audioRecentsList, RelativeLayout recentPlayedRl, RecyclerViewClickListener listener) {
        this.context = context;
        this.audioRecentsList = audioRecentsList;
        this.filterList = audioRecentsList;
        this.recentPlayedRl = recentPlayedRl;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public HolderAudioMost onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate layout row_audio_recent.xml
        View view = LayoutInflater.from(context).inflate(R.layout.row_audio_recent, parent, false);
        return new HolderAudioMost(view, mListener);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) { //If filter not initialized
            filter = new FilterAudioRecent(filterList, this);
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAudioMost holder, int position) {
        // get data from model and set data to views
        ModelAudioRecent model = audioRecentsList.get(position);
        int id = model.getId();
        String audioTitle = model.getTitle();
        String duration = model.getDuration().trim();
        String progress = model.getProgress().trim();
        String lastPlayed = model.getLastPlayed();
        String data = model.getPath();
        String playCount = model.getPlayCount();
        String relativePath = model.getRelativePath();

        // Blank strings become "0" before parsing. Values must be whole milliseconds, and
        // Integer.parseInt needs them to fit in an int.
        if (progress.equals("") || progress == null) {
            progress = "0";
        }

        if (duration.equals("") || duration == null) {
            duration = "0";
        }

        // The bar's maximum is the duration and its fill is the progress, both in milliseconds, so
        // 90,000 of 180,000 shows half full.
        holder.audioProgressPb.setMax(Integer.parseInt(duration));
        holder.audioProgressPb.setProgress(Integer.parseInt(progress));
        long audio_minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(progress));
        long audio_seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(progress)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(progress)));

        long total_minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration));
        long total_seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)));

        // Shows the total length in one unit: 180,000 ms shows "3 MIN" and 40,000 ms shows "40
        // SEC".
        if (total_minutes <= 0) {
            holder.audioTimeTv.setText(total_seconds + " SEC");
        } else {
            holder.audioTimeTv.setText(total_minutes + " MIN");
        }

        // set data, audio
        new AsyncBitmapFromMetadata(context, holder.thumbnailIv).execute(data);
        holder.titleTv.setText(audioTitle);

    }

    @Override
    public int getItemCount() {
        return audioRecentsList.size(); // size of list
    }


    // view holder class
    class HolderAudioMost extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailIv;
        private TextView titleTv, audioTimeTv;
        private ProgressBar audioProgressPb;

        public HolderAudioMost(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            // init views
            thumbnailIv = itemView.findViewById(R.id.thumbnailIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            audioTimeTv = itemView.findViewById(R.id.audioTimeTv);
            audioProgressPb = itemView.findViewById(R.id.audioProgressPb);

            // Writes the listener into the adapter's field; it is the same one the adapter passed
            // in.
            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the tap with getAdapterPosition, which is -1 (RecyclerView.NO_POSITION) if
            // the position is not known at that moment.
            mListener.onClick(view, getAdapterPosition());
        }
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
