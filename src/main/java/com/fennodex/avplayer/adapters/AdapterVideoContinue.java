/*
 * Shows a "continue watching" strip of recently played videos, each row with a thumbnail, a bar of
 * saved position against duration and a short length label. The data comes as ModelVideoContinue
 * items, while the same EasyDB video table used by AdapterVideo is opened here for removal.
 * Tapping a row opens PlayActivity with the same extras as the main video list. A long press asks
 * for confirmation, then deletes the video's row from the table and from the list. At most six
 * rows are shown however long the list is.
 */
package com.fennodex.avplayer.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.PlayActivity;
import com.fennodex.avplayer.filters.FilterVideoContinue;
import com.fennodex.avplayer.models.ModelVideoContinue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterVideoContinue extends RecyclerView.Adapter<AdapterVideoContinue.MyHolder> implements Filterable {

    private Context context;
    /**
     * Both fields start as the same list object; rows and the count read videoList, and filterList
     * is what the filter receives.
     */
    public List<ModelVideoContinue> videoList, filterList;

    private RelativeLayout continueWatchingRl;

    //EasyDB
    private EasyDB easyDB;

    private FilterVideoContinue filter;


    /**
     * The table definition matches AdapterVideo's column for column, so both adapters work on the
     * same schema.
     */
    public AdapterVideoContinue(Context context, List<ModelVideoContinue> videoList, RelativeLayout continueWatchingRl) {
        this.context = context;
        this.videoList = videoList;
        this.filterList = videoList;
        this.continueWatchingRl = continueWatchingRl;


        //Initiate easyDB
        easyDB = EasyDB.init(context, Constants.DB_VIDEO_NAME, Constants.DB_VIDEO_VERSION)
                .setTableName(Constants.TABLE_VIDEO_NAME)
                .addColumn(new Column("VideoId", new String[]{"text", "unique"}))
                .addColumn(new Column("VideoTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPath", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoRelativePath", new String[]{"text", "not null"}))
                .doneTableColumn();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout row_video_continue
        View view = LayoutInflater.from(context).inflate(R.layout.row_video_continue, parent, false);
        return new MyHolder(view);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built once on first request and reused afterwards with the filterList it was given
            // then.
            filter = new FilterVideoContinue(filterList, this);
        }
        return filter;
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        //Get data
        ModelVideoContinue modelVideoContinue = videoList.get(position);
        String videoId = modelVideoContinue.getVideoId();
        String videoTitle = modelVideoContinue.getVideoTitle();
        String videoPath = modelVideoContinue.getVideoPath();
        String videoRelativePath = modelVideoContinue.getRelativePath();
        // Trimmed so stray spaces do not reach the number parsing below.
        String videoDuration = modelVideoContinue.getVideoDuration().trim();
        String videoProgress = modelVideoContinue.getVideoProgress().trim();

        if(videoProgress.equals("") || videoProgress == null){
            // Empty values become "0", which gives an empty bar and a "0 SEC" label instead of a
            // parse failure.
            videoProgress = "0";
        }
        if(videoDuration.equals("") || videoDuration == null){
            videoDuration = "0";
        }


        // Both values are milliseconds; a duration of 600,000 with progress 150,000 fills a
        // quarter of the bar.
        holder.videoProgressPb.setMax(Integer.parseInt(videoDuration));
        holder.videoProgressPb.setProgress(Integer.parseInt(videoProgress));

        //Show time Min max
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(videoDuration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration)));
        // Shows only the largest unit: 90,000 ms gives 1 minute and 30 seconds, so the label reads
        // "1 MIN".
        if (minutes <= 0){
            holder.videoTimeTv.setText(seconds + " SEC");
        }else{
            holder.videoTimeTv.setText(minutes + " MIN");
        }


        // Glide draws a frame from the file path, with a dark colour until loading finishes.
        Glide.with(context)
                .load(videoPath)
                .centerCrop()
                .placeholder(R.color.cardview_dark_background)
                .into(holder.videoThumbIv);

        // Extra keys must match what PlayActivity reads, the same as in AdapterVideo.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("Title", videoTitle); //Title of video we clicked
            intent.putExtra("Path", videoPath); //Path of video we clicked
            intent.putExtra("VideoID", videoId); //Id of video we clicked
            intent.putExtra("RelativePath", videoRelativePath); //Relative path of video we clicked
            context.startActivity(intent); //Start Activity
        });

        // Returning true consumes the long press, so the tap listener does not also start
        // playback.
        holder.itemView.setOnLongClickListener(view -> {
            showDeleteDialog(position, videoId);
            return true;
        });

    }

    /**
     * The list is changed only after deleteRow reports success; on failure a toast is shown and
     * both list and table keep the entry.
     */
    private void showDeleteDialog(int position, String videoId){

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Remove").setMessage("Remove from recent list?")
                .setPositiveButton("Remove", (dialog, which) -> {
                    if (easyDB.deleteRow("VideoId", "" + videoId)) {
                        Toast.makeText(context, "Removed from recent list...", Toast.LENGTH_SHORT).show();
                        // Uses the position captured at bind time; the range change that follows
                        // rebinds later rows so their long-press listeners pick up the new
                        // positions.
                        videoList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, videoList.size());
                        notifyDataSetChanged();
                    }else{
                        Toast.makeText(context, "Unable to remove", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }


    @Override
    public int getItemCount() {
        //Show at most 6 recent videos
        int size = videoList.size();
        if (size > 6) {
            return 6;
        } else {
            return size;
        }
    }



    //View holder class for row_video_continue.xml
    class MyHolder extends RecyclerView.ViewHolder{

        //row_video_continue views
        ImageView videoThumbIv;
        ProgressBar videoProgressPb;
        TextView videoTimeTv;




        /**
         * Finds the three row views once so later binds reuse them.
         */
        public MyHolder(@NonNull View itemView) {
            super(itemView);

            //init views
            videoThumbIv = itemView.findViewById(R.id.videoThumbIv);
            videoProgressPb = itemView.findViewById(R.id.videoProgressPb);
            videoTimeTv = itemView.findViewById(R.id.videoTimeTv);

        }
    }
}
