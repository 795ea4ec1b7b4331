/*
 * Lists video folders with name, video count, a phone or SD card icon chosen from the path, and
 * either a New label or an "Opened … ago" label. The last-open time comes from its own EasyDB
 * table, BucketTable, which maps a folder id to a time in milliseconds. Tapping a folder stores
 * the current time for it and then asks DashboardActivity to open that folder's detail fragment.
 * The static getTimeAgo turns a stored time into the relative text.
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
import com.fennodex.avplayer.filters.FilterVideoFolder;
import com.fennodex.avplayer.models.ModelVideoFolder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterVideoFolder extends RecyclerView.Adapter<AdapterVideoFolder.MyHolder> implements Filterable {

    private Context context;
    public List<ModelVideoFolder> videoList, filterList;
    private FilterVideoFolder filter;

    //EasyDB
    private EasyDB easyDB;

    /**
     * Receives the folder-detail request on each tap.
     */
    private DashboardActivity dashboardActivity;

    public AdapterVideoFolder(Context context, List<ModelVideoFolder> videoList, DashboardActivity dashboardActivity) {
        this.context = context;
        this.videoList = videoList;
        this.filterList = videoList;
        this.dashboardActivity = dashboardActivity;


        // BucketID is unique, so inserting a row for a folder that was opened before fails; the
        // click listener relies on that to decide when to replace the row.
        easyDB = EasyDB.init(context, "BucketDB")
                .setTableName("BucketTable")
                .addColumn(new Column("BucketID", new String[]{"text", "unique"}))
                .addColumn(new Column("BucketLO", new String[]{"text", "not null"}))
                .doneTableColumn();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FilterVideoFolder(filterList, this);
        }
        return filter;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout row_video_folder
        View view = LayoutInflater.from(context).inflate(R.layout.row_video_folder, parent, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        //Get data
        ModelVideoFolder modelVideoFolder = videoList.get(position);

        String folderId = modelVideoFolder.getFolderId();
        String folderName = modelVideoFolder.getFolderName();
        String videoCount = modelVideoFolder.getVideoCount();
        String path = modelVideoFolder.getPath();

        //cursor
        Cursor cursor = easyDB.searchInColumn(1, ""+folderId, 1);
        if(cursor != null && cursor.moveToFirst()){
            String bucket_lo = cursor.getString(2);
            // A time stored three hours earlier shows "Opened 3 hours ago"; Long.parseLong throws
            // if the stored text is not a number.
            holder.lastOpenTv.setText("Opened "+ getTimeAgo(Long.parseLong(bucket_lo)));
            holder.newTv.setVisibility(View.GONE);
            holder.lastOpenTv.setVisibility(View.VISIBLE);
        }else{
            holder.newTv.setVisibility(View.VISIBLE);
            holder.lastOpenTv.setVisibility(View.GONE);
        }
        if(cursor != null){
            cursor.close();
        }


        // Paths on internal shared storage contain "emulated" and get the phone icon; any other
        // path gets the SD card icon.
        if(path.contains("emulated")){
            holder.storageIv.setImageResource(R.drawable.ic_phone_gray);
        }else{
            holder.storageIv.setImageResource(R.drawable.ic_sdcard_gray);
        }
        holder.folderNameTv.setText(folderName);
        holder.filesCountTv.setText(videoCount + " Videos");




        holder.itemView.setOnClickListener(view -> {
            // Reads the folder through the position captured when the row was bound.
            String theFolderId = videoList.get(position).getFolderId();
            String theFolderName = videoList.get(position).getFolderName();
            String currentTime = ""+ System.currentTimeMillis();

            //Insert to EasyDb, replacing an existing row for this folder
            if(!easyDB.addData("BucketID", ""+theFolderId)
                    .addData("BucketLO", ""+currentTime)
                    .doneDataAdding()){
                // The failed insert means a row exists, so it is deleted and inserted again with
                // the new time; if the delete fails the old time stays.
                if(easyDB.deleteRow("BucketID", ""+theFolderId)){
                    easyDB.addData("BucketID", ""+theFolderId)
                            .addData("BucketLO", ""+currentTime)
                            .doneDataAdding();
                }
            }



            // Runs after the time is stored, whether or not storing worked, so the folder opens
            // either way.
            dashboardActivity.videoFolderDetailFragment(theFolderId, theFolderName);
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }


    //View holder class for row_video_folder.xml
    class MyHolder extends RecyclerView.ViewHolder {

        //row_video_folder views
        TextView folderNameTv, filesCountTv;
        TextView lastOpenTv;
        TextView newTv;
        ImageView storageIv;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            //init views
            folderNameTv = itemView.findViewById(R.id.folderNameTv);
            filesCountTv = itemView.findViewById(R.id.filesCountTv);
            lastOpenTv = itemView.findViewById(R.id.lastOpenTv);
            newTv = itemView.findViewById(R.id.newTv);
            storageIv = itemView.findViewById(R.id.storageIv);
        }
    }

    /**
     * Returns relative text for a timestamp, or null when the time is in the future or not
     * positive. Values below 1,000,000,000,000 are taken as seconds: 1,700,000,000 becomes
     * 1,700,000,000,000 ms.
     */
    public static String getTimeAgo(long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Worked buckets: 90 seconds gives "a minute ago", 30 minutes gives "30 minutes ago", and
        // anything from 50 to 90 minutes gives "an hour ago". 3 hours 20 minutes gives "3 hours
        // ago", 30 hours gives "yesterday", and 5 days gives "5 days ago".
        if (diff < 60 * 1000) {
            return "just now";
        } else if (diff < 2 * 60 * 1000) {
            return "a minute ago";
        } else if (diff < 50 * 60 * 1000) {
            return diff / (60 * 1000) + " minutes ago";
        } else if (diff < 90 * 60 * 1000) {
            return "an hour ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            return diff / (60 * 60 * 1000) + " hours ago";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "yesterday";
        } else if(diff / (24 * 60 * 60 * 1000) < 30){
            return diff / (24 * 60 * 60 * 1000) + " days ago";
        }else{
            // The calendar is built with the English locale and set to the timestamp, then
            // formatted as day, abbreviated month and year.
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(time);
            return DateFormat.format("dd-MMM-yyyy", calendar).toString();
        }

    }
}
