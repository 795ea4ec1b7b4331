/*
 * Shows one row per audio folder and records when each folder is opened. A small local table keyed
 * by folder id holds the last-open time in milliseconds. onBindViewHolder looks the folder up and
 * shows either an "Opened …" label built by getTimeAgo or the new-folder badge. A row click writes
 * the current time for that folder, then asks the dashboard activity to show the folder's
 * contents. audioFolderList and filterList start as the same list object, and the filter is built
 * from it on first request.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.filters.FilterAudioFolder;
import com.fennodex.avplayer.models.ModelAudioFolder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterAudioFolder extends RecyclerView.Adapter<AdapterAudioFolder.MyHolder> implements Filterable {

    /**
     * Millisecond sizes of a minute, an hour and a day, used as the band limits in getTimeAgo.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;
    private static final long DAY_MILLIS = 86400000L;

    private Context context;
    public List<ModelAudioFolder> audioFolderList, filterList;
    private FilterAudioFolder filter;
    private EasyDB myDB;
    private DashboardActivity dashboardActivity;

    public AdapterAudioFolder(Context context, List<ModelAudioFolder> audioFolderList, DashboardActivity dashboardActivity) {
        this.context = context;
        this.audioFolderList = audioFolderList;
        this.filterList = audioFolderList;
        this.dashboardActivity = dashboardActivity;

        // Opens the folder-open table. BucketID is unique, so each folder has at most one stored
        // time, and BucketLO must not be null.
        myDB = EasyDB.init(context, "BucketDB_Audio")
                .setTableName("BucketTable_Audio")
                .addColumn(new Column("BucketID", new String[]{"text", "unique"}))
                .addColumn(new Column("BucketLO", new String[]{"text", "not null"}))
                .doneTableColumn();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) { //If filter not initialized
            // Created on first use and then kept, so every later call returns the same filter,
            // which holds the list the adapter started with.
            filter = new FilterAudioFolder(filterList, this);
        }
        return filter;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // inflate the layout row_video_folder.xml
        View view = LayoutInflater.from(context).inflate(R.layout.row_video_folder, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, final int position) {
        // get data
        ModelAudioFolder modelAudioFolder = audioFolderList.get(position);
        final String folderId = modelAudioFolder.getFolderId();
        String folderName = modelAudioFolder.getFolderName();
        String lastOpen = modelAudioFolder.getLastOpen();
        String videoCount = modelAudioFolder.getVideoCount();
        String path = modelAudioFolder.getPath();

        // Set data
        Cursor res = myDB.searchInColumn(1, folderId + "", 1);
        // A row means the folder was opened before. Column 2 is read as the stored millisecond
        // timestamp.
        if (res != null && res.moveToFirst()) {
            String bucketLO = res.getString(2);
            myHolder.lastOpenTv.setText("Opened " + getTimeAgo(Long.parseLong(bucketLO)));

            // Both visibilities are set on each branch because holders are recycled; a row reused
            // from an opened folder would otherwise keep its old label.
            myHolder.newTv.setVisibility(View.GONE);
            myHolder.lastOpenTv.setVisibility(View.VISIBLE);
        } else {
            myHolder.newTv.setVisibility(View.VISIBLE);
            myHolder.lastOpenTv.setVisibility(View.GONE);
        }
        if (res != null) {
            res.close();
        }

        // Paths on the device's built-in shared storage contain "emulated" (for example
        // /storage/emulated/0/Music), so those get the phone icon and any other path gets the SD
        // card icon.
        if (path.contains("emulated")) {
            myHolder.storageIv.setImageResource(R.drawable.ic_phone_gray);
        } else {
            myHolder.storageIv.setImageResource(R.drawable.ic_sdcard_gray);
        }
        myHolder.folderNameTv.setText(folderName);
        myHolder.filesCountTv.setText(videoCount + " Audios");

        // handle folder click, save last open time, show audios in folder
        myHolder.itemView.setOnClickListener(v -> {
            // Reads the item at the position captured when this row was bound.
            String bucketId = audioFolderList.get(position).getFolderId();
            String bucketName = audioFolderList.get(position).getFolderName();
            String lastOpened = "" + System.currentTimeMillis();
            // Tries a plain insert first. Because BucketID is unique, a folder that already has a
            // row makes the insert return false, so the old row is deleted and the insert is
            // repeated with the new time. If the delete fails too, the stored time stays as it
            // was.
            if (!myDB.addData("BucketID", bucketId + "")
                    .addData("BucketLO", lastOpened + "")
                    .doneDataAdding()) {
                if (myDB.deleteRow("BucketID", bucketId + "")) {
                    myDB.addData("BucketID", bucketId + "")
                            .addData("BucketLO", lastOpened + "")
                            .doneDataAdding();
                }
            }

            // Set before the switch, so the dashboard already holds the fragment the detail view
            // was opened from.
            dashboardActivity.fragmentPrevious = dashboardActivity.audioFolderFragment;
            dashboardActivity.audioFolderDetailFragment(bucketId, bucketName);

        });
    }

    @Override
    public int getItemCount() {
        return audioFolderList.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {

        // holds the views of each row_video_folder row
        TextView folderNameTv, filesCountTv, lastOpenTv, newTv;
        ImageView storageIv;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            folderNameTv = itemView.findViewById(R.id.folderNameTv);
            filesCountTv = itemView.findViewById(R.id.filesCountTv);
            lastOpenTv = itemView.findViewById(R.id.lastOpenTv);
            newTv = itemView.findViewById(R.id.newTv);
            storageIv = itemView.findViewById(R.id.storageIv);
        }
    }

    /**
     * Turns a timestamp into a short relative label. Values below 1,000,000,000,000 are taken as
     * seconds and scaled to milliseconds, so 1,600,000,000 becomes 1,600,000,000,000. A time in
     * the future, or zero or below, gives null.
     */
    public static String getTimeAgo(long time) {
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        // Example: a diff of 180,000 ms returns "3 minutes ago", 55 minutes falls in the 50 to 90
        // minute band and returns "an hour ago", and 18,000,000 ms returns "5 hours ago".
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // From two days on, whole days are shown up to 29, so 3 days gives "3 days ago"; 30
            // days or more give the calendar date as day-month-year.
            if(diff/ DAY_MILLIS < 30){

                return diff / DAY_MILLIS + " days ago";
            } else{
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(time);
                return DateFormat.format("dd-MMM-yyyy", calendar).toString();
            }
        }
    }
}
