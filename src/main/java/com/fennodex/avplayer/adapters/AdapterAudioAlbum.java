/*
 * Binds audio albums to RecyclerView rows and records, per album, when it was last opened. Each
 * bind looks up the album id in a small EasyDB table of BucketID and BucketLO pairs: a stored time
 * becomes an "Opened ..." label through getTimeAgo, and a missing row shows the new marker
 * instead. Tapping a row stores the current time for that album, then tells the DashboardActivity
 * to open the album detail fragment. getFilter hands filterList and this adapter to FilterAlbum.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.filters.FilterAlbum;
import com.fennodex.avplayer.models.ModelAudioAlbum;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterAudioAlbum extends RecyclerView.Adapter<AdapterAudioAlbum.MyHolder> implements Filterable {

    /**
     * Millisecond lengths of a minute, an hour and a day, used as the thresholds in getTimeAgo.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Both start as the same list object; rows are drawn from and counted by albumList.
     */
    public List<ModelAudioAlbum> albumList, filterList;
    private Context context;
    private FilterAlbum filter;

    private DashboardActivity dashboardActivity;

    private EasyDB easyDB;

    public AdapterAudioAlbum(Context context, List<ModelAudioAlbum> albumList, DashboardActivity activity) {
        this.context = context;
        this.albumList = albumList;
        this.filterList = albumList;
        this.dashboardActivity = activity;

        // BucketID is unique, so an album can hold only one row; the click handler relies on this
        // to replace older times.
        easyDB = EasyDB.init(context, "AlbumDB_Audio")
                .setTableName("AlbumTable_Audio")
                .addColumn(new Column("BucketID", new String[]{"text", "unique"}))
                .addColumn(new Column("BucketLO", new String[]{"text", "not null"}))
                .doneTableColumn();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_album, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        ModelAudioAlbum modelAudioAlbum = albumList.get(position);

        String albumId = modelAudioAlbum.getAlbumId();
        String albumName = modelAudioAlbum.getAlbum();
        String tracksCount = modelAudioAlbum.getTracksCount();
        String albumArt = modelAudioAlbum.getAlbumArt();
        String path = modelAudioAlbum.getPath();
        Log.d("AlbumPath_TAG", "onBindViewHolder: " + path);

        // A row means the album was opened before. Column 2 holds its BucketLO value.
        Cursor cursor = easyDB.searchInColumn(1, "" + albumId, 1);

        if (cursor != null && cursor.moveToFirst()) {

            String bucketLO = cursor.getString(2);

            // BucketLO holds a time in milliseconds as a string, written by the click handler
            // below.
            holder.lastOpenTv.setText("Opened " + getTimeAgo(Long.parseLong(bucketLO)));
            holder.newTv.setVisibility(View.GONE);
            holder.lastOpenTv.setVisibility(View.VISIBLE);
        } else {
            holder.newTv.setVisibility(View.VISIBLE);
            holder.lastOpenTv.setVisibility(View.GONE);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Paths on built-in storage contain "emulated", so those rows show the phone icon and all
        // others the SD card icon.
        if (path.contains("emulated"))
            holder.storageIv.setImageResource(R.drawable.ic_phone_gray);
        else
            holder.storageIv.setImageResource(R.drawable.ic_sdcard_gray);

        Log.d("TAA", "onBindViewHolder: " + albumArt);

        // The literal name "<unknown>" is replaced with readable text.
        if (albumName.equals("<unknown>")) {
            holder.albumNameTv.setText("Unknown Album");
        } else {
            holder.albumNameTv.setText(albumName);
        }

        holder.filesCountTv.setText(tracksCount + " Audios");

        // With both caches turned off the art is loaded again on every bind; the placeholder icon
        // shows until it arrives.
        Glide.with(context)
                .load(albumArt)
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.ic_album_white)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.albumIv);

        holder.itemView.setOnClickListener(v -> {

            String bucketId = "" + albumId;
            // The open time is stored as milliseconds since the epoch, the form getTimeAgo reads
            // back.
            String bucketLO = "" + System.currentTimeMillis();

            // An insert that reports failure, as a repeated unique BucketID does, is followed by
            // deleting that row and inserting again, so the table keeps one row per album holding
            // its latest open time.
            if (!easyDB.addData("BucketID", "" + bucketId).addData("BucketLO", "" + bucketLO).doneDataAdding()) {
                if (easyDB.deleteRow("BucketID", "" + bucketId)) {
                    easyDB.addData("BucketID", "" + bucketId).addData("BucketLO", "" + bucketLO).doneDataAdding();
                }
            }

            Log.d("AlbumIds_TAG", "onBindViewHolder: " + albumId);
            // The album list fragment is recorded as the previous fragment before the dashboard
            // switches to the detail view for this album id and name.
            dashboardActivity.fragmentPrevious = dashboardActivity.audioAlbumFragment;
            dashboardActivity.audioAlbumDetailFragment(albumId, albumName);
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, holding the filterList reference from its first request.
        if (filter == null) {
            filter = new FilterAlbum(filterList, this);
        }
        return filter;
    }

    /**
     * Thresholds are checked in order: 10 minutes gives "10 minutes ago", 55 minutes "an hour
     * ago", 150 minutes "2 hours ago" by integer division, 30 hours "yesterday", 5 days "5 days
     * ago", and 30 days or more a dd-MMM-yyyy date.
     */
    public static String getTimeAgo(long time) {
        long _time = time;
        // Timestamps in seconds are converted to milliseconds
        if (_time < 1000000000000L) _time *= 1000;

        long now = System.currentTimeMillis();

        // A time after now, or zero and below, gives null rather than a phrase.
        if (_time > now || _time <= 0) return null;

        final long diff = now - _time;

        if (diff < MINUTE_MILLIS) return "just now";
        else if (diff < 2 * MINUTE_MILLIS) return "a minute ago";
        else if (diff < 50 * MINUTE_MILLIS) return diff / MINUTE_MILLIS + " minutes ago";
        else if (diff < 90 * MINUTE_MILLIS) return "an hour ago";
        else if (diff < 24 * HOUR_MILLIS) return diff / HOUR_MILLIS + " hours ago";
        else if (diff < 48 * HOUR_MILLIS) return "yesterday";
        else if (diff / DAY_MILLIS < 30) return diff / DAY_MILLIS + " days ago";
        else {
            // Thirty days or more fall back to a day, short month and year built from this
            // calendar.
            Calendar smsTime = Calendar.getInstance(Locale.ENGLISH);
            smsTime.setTimeInMillis(_time);

            return DateFormat.format("dd-MMM-yyyy", smsTime).toString();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        ImageView albumIv;

        ImageView storageIv;
        TextView newTv;
        TextView albumNameTv;
        TextView lastOpenTv;
        TextView filesCountTv;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            newTv = itemView.findViewById(R.id.newTv);
            albumNameTv = itemView.findViewById(R.id.albumNameTv);
            lastOpenTv = itemView.findViewById(R.id.lastOpenTv);
            filesCountTv = itemView.findViewById(R.id.filesCountTv);
            storageIv = itemView.findViewById(R.id.storageIv);
            albumIv = itemView.findViewById(R.id.albumIv);

        }

    }

}
