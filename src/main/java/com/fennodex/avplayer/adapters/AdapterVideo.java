/*
 * Binds each ModelVideo to a row_video card showing title, size, duration, resolution, a Glide
 * thumbnail and a progress bar fed by the saved playback position read from an EasyDB video table.
 * Tapping a row opens PlayActivity with the video's title, path, id and relative path as extras.
 * The more button opens a popup whose Share item copies the file into the app cache and sends it
 * through a FileProvider URI. Rows, item count and fast-scroll section titles all read videoList,
 * while filterList is the list handed once to FilterVideo together with this adapter.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.PlayActivity;
import com.fennodex.avplayer.filters.FilterVideo;
import com.fennodex.avplayer.models.ModelVideo;
import com.fennodex.rvfastscroll.SectionTitleProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

/**
 * Also serves as the fast-scroll section source, giving the scroller one letter per row through
 * getSectionTitle.
 */
public class AdapterVideo extends RecyclerView.Adapter<AdapterVideo.MyHolder> implements Filterable, SectionTitleProvider {

    private Context context;
    /**
     * Both fields start as the same list object given to the constructor; everything drawn reads
     * videoList, so reassigning or changing it changes what the RecyclerView shows.
     */
    public List<ModelVideo> videoList, filterList;

    //EasyDB
    private EasyDB easyDB;

    private FilterVideo filter;

    /**
     * Opens the video table with eight text columns, VideoId being unique so each video has at
     * most one saved row. onBindViewHolder reads the progress by column index 4, so the column
     * order here must stay in step with that index and with the identical table definition in
     * AdapterVideoContinue.
     */
    public AdapterVideo(Context context, List<ModelVideo> videoList) {
        this.context = context;
        this.videoList = videoList;
        this.filterList = videoList;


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

    @Override
    public Filter getFilter() {
        // The filter is built on first use and then reused, so it keeps the filterList reference
        // it was given on that first call.
        if (filter == null) {
            filter = new FilterVideo(filterList, this);
        }
        return filter;
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate layout row_video
        View view = LayoutInflater.from(context).inflate(R.layout.row_video, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        //Get data
        ModelVideo modelVideo = videoList.get(position);
        String videoId = modelVideo.get_ID();
        String videoTitle = modelVideo.getDISPLAY_NAME();
        String videoPath = modelVideo.getDATA();
        String relativePath = modelVideo.getRELATIVE_PATH();
        // Concatenating with "" turns a null duration into the text "null", which the replace
        // below turns into "0" so the parsing further down gets a number.
        String videoDuration = "" + modelVideo.getDURATION();
        String videoHeight = "" + modelVideo.getHEIGHT();
        String videoWidth = "" + modelVideo.getWIDTH();
        String size = modelVideo.getSIZE();
        // Long.parseLong throws NumberFormatException if the size string is null or not a plain
        // number.
        long video_file_size = Long.parseLong(size);
        // Every step divides doubles and keeps fractions: 1,536 bytes gives 1.5 KB.
        double video_file_sizeKb = video_file_size / 1024.0;
        // Worked example: 1,610,612,736 bytes gives 1.5 GB and takes the GB branch below; 524,288
        // bytes gives 0.5 MB, so the KB branch shows "512.00 KB".
        double video_file_sizeMb = video_file_sizeKb / 1024;
        double video_file_sizeGb = video_file_sizeMb / 1024;


        //Some videos has null duration
        videoDuration = videoDuration.replace("null", "0");
        // A missing height or width becomes an empty string, so the resolution label shows just
        // the "x".
        videoHeight = videoHeight.replace("null", "");
        videoWidth = videoWidth.replace("null", "");


        //Get progress from easyDB
        String videoProgress = "0";
        // Looks up this video's saved row by VideoId; with no row, progress stays "0" and the row
        // is later marked New.
        Cursor cursor = easyDB.searchInColumn("VideoId", ""+videoId, 1);
        if (cursor != null && cursor.moveToFirst()){
            // Index 4 must be the VideoProgress column; a stored value that is not a whole number
            // makes Integer.parseInt below throw.
            videoProgress = cursor.getString(4);
        }
        if (cursor != null){
            cursor.close();
        }


        // Runs on every bind, so each row scrolled back into view logs its fields again under the
        // MediaInfo tag.
        Log.d("MediaInfo","\n" +
                "_ID" + modelVideo.get_ID() + "\n" +
                "ARTIST: " + modelVideo.getARTIST() + "\n" +
                "TITLE: " + modelVideo.getTITLE() + "\n" +
                "DATA: " + modelVideo.getDATA() + "\n" +
                "DISPLAY_NAME: " + modelVideo.getDISPLAY_NAME() + "\n" +
                "DURATION: " + modelVideo.getDURATION() + "\n" +
                "DESCRIPTION: " + modelVideo.getDESCRIPTION() + "\n" +
                "ALBUM: " + modelVideo.getALBUM() + "\n" +
                "CATEGORY: " + modelVideo.getCATEGORY() + "\n" +
                "BOOKMARK: " + modelVideo.getBOOKMARK() + "\n" +
                "CONTENT_TYPE: " + modelVideo.getCONTENT_TYPE() + "\n" +
                "BUCKET_DISPLAY_NAME: " + modelVideo.getBUCKET_DISPLAY_NAME() + "\n" +
                "DATE_TAKEN: " + modelVideo.getDATE_TAKEN() + "\n" +
                "DATE_ADDED: " + modelVideo.getDATE_ADDED() + "\n" +
                "DATE_MODIFIED: " + modelVideo.getDATE_MODIFIED() + "\n" +
                "DEFAULT_SORT_ORDER: " + modelVideo.getDEFAULT_SORT_ORDER() + "\n" +
                "HEIGHT: " + modelVideo.getHEIGHT() + "\n" +
                "WIDTH: " + modelVideo.getWIDTH() + "\n" +
                "MIME_TYPE: " + modelVideo.getMIME_TYPE() + "\n" +
                "DOCUMENT_ID: " + modelVideo.getDOCUMENT_ID());

        //Different format of sizes
        if (video_file_sizeGb >= 1){
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            holder.sizeTv.setText(String.format("%.2f", video_file_sizeGb) + " GB");
        } else if (video_file_sizeMb >= 1){
            holder.sizeTv.setText(String.format("%.2f", video_file_sizeMb) + " MB");
        } else if (video_file_sizeKb >= 1){
            holder.sizeTv.setText(String.format("%.2f", video_file_sizeKb) + " KB");
        } else {
            // Files under 1 KB still show in KB with two decimals, for example 512 bytes shows
            // "0.50 KB".
            holder.sizeTv.setText(String.format("%.2f", video_file_sizeKb) + " KB");
        }

        // The duration label below splits milliseconds into whole minutes and leftover seconds:
        // 125,000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as "2 min, 5 sec".
        holder.titleTv.setText(videoTitle);
        //Different format of duration
        holder.durationTv.setText(String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration)),
                TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(videoDuration)) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration)))
                ));
        // Height is printed before width.
        holder.resolutionTv.setText(" | " + videoHeight + "x" + videoWidth);

        // Glide loads a frame from the video file path and shows a dark placeholder colour until
        // it is ready.
        Glide.with(context)
                .load(videoPath)
                .centerCrop()
                .placeholder(R.color.cardview_dark_background)
                .into(holder.thumbnailIv);



        //Set progress on video time
        holder.videoProgressPb.setMax(Integer.parseInt(videoDuration));
        // Maximum and progress are both in milliseconds, so the bar fills in proportion: 150,000
        // of 600,000 is a quarter.
        holder.videoProgressPb.setProgress(Integer.parseInt(videoProgress));

        //Show New label for videos not yet played
        if (videoProgress.equals("0") || videoProgress.equals("")){
            // A stored "0", or no saved row at all, counts as not yet played.
            holder.newTv.setVisibility(View.VISIBLE);
        } else {
            holder.newTv.setVisibility(View.GONE);
        }


        //Show time Min max
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(videoDuration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration)));
        // Only the largest unit is shown: 45,000 ms gives "45 SEC", while 125,000 ms gives "2 MIN"
        // and drops the 5 seconds.
        if (minutes <= 0){
            holder.videoTimeTv.setText(seconds + " SEC");
        }else{
            holder.videoTimeTv.setText(minutes + " MIN");
        }


        // The scale-up runs on every bind, including when a recycled row scrolls back into view.
        setScaleAnimation(holder.itemView);

        //Handle ItemView(item) click
        holder.itemView.setOnClickListener(view -> {
            // PlayActivity reads these extras by their keys, so the key strings must match on both
            // sides.
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("Title", videoTitle); //Title of video we clicked
            intent.putExtra("Path", videoPath); //Path of video we clicked
            intent.putExtra("VideoID", videoId); //Id of video we clicked
            intent.putExtra("RelativePath", relativePath); //Relative path of video we clicked
            context.startActivity(intent); //Start Activity
        });

        // The position is captured at bind time; removeAt's notifyItemRangeChanged rebinds later
        // rows so their captured positions are refreshed.
        holder.moreBtn.setOnClickListener(v -> showMoreOptions(holder.moreBtn, position));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Uses the first character of TITLE, not the display name shown in the row.
        return videoList.get(position).getTITLE().substring(0, 1);
    }

    private void showMoreOptions(ImageButton moreBtn, int position) {
        PopupMenu popupMenu = new PopupMenu(context, moreBtn, Gravity.END);
        // The menu holds a single Share item with id 1, which the listener below routes to
        // shareVideo.
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Share");
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            switch (id) {
                case 0:
                    deleteVideo(position);
                    break;
                case 1:
                    shareVideo(position);
                    break;
            }

            return false;
        });
        popupMenu.show();
    }

    private void shareVideo(int position) {
        // The file is copied first, and the share intent is sent only when a content URI comes
        // back.
        Uri videoUri = saveVideoToShare(videoList.get(position).getDATA());
        // A failed copy has shown its message; there is nothing to share.
        if (videoUri == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is always video/mp4, whatever the real container of the file is.
        shareIntent.setType("video/mp4");
        context.startActivity(shareIntent);
    }

    /**
     * Copies the file into cache/images/shared_image.mp4, overwriting the previous copy, so only
     * the latest shared video stays in the cache. It returns the FileProvider URI for that copy,
     * or null after toasting the exception message when any step fails.
     */
    private Uri saveVideoToShare(String path) {
        File shareFile = null;
        Uri osUri = null;
        try {
            File file = new File(context.getCacheDir(), "images");
            file.mkdirs();
            shareFile = new File(file, "shared_image.mp4");

            try (FileOutputStream outputStream = new FileOutputStream(shareFile);
                 FileInputStream fileInputStream = new FileInputStream(path)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                // read returns −1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }

            // The authority comes from a string resource and must match the FileProvider declared
            // for the app, and the cache folder must be among its configured paths, or
            // getUriForFile throws and the catch returns null.
            osUri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_path), shareFile);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return osUri;
    }

    /**
     * Deletes the file at the video's DATA path and only logs whether it worked; the list and the
     * database row are left as they are.
     */
    private void deleteVideo(int position) {
        String videoPath = videoList.get(position).getDATA();
        Log.d("TheFile", "Path: " + FileUtils.getFile(videoPath));
        try {
            FileUtils.forceDelete(FileUtils.getFile(videoPath));
            Log.d("TheFile", "Deleted");
        } catch (IOException e) {
            Log.d("TheFile", "Not Deleted");
        }
    }

    /**
     * notifyItemRemoved animates the row away, and notifyItemRangeChanged rebinds the rows after
     * it so their click listeners capture their new positions.
     */
    public void removeAt(int position) {
        videoList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, videoList.size());
    }

    //View holder class for row_video.xml
    class MyHolder extends RecyclerView.ViewHolder {

        //views of row_video
        ImageView thumbnailIv;
        TextView titleTv;
        TextView durationTv;
        TextView sizeTv;
        TextView resolutionTv;

        TextView videoTimeTv;
        TextView newTv;
        ProgressBar videoProgressPb;
        ImageButton moreBtn;

        /**
         * Looks up each child view once per holder, so binding reuses the references instead of
         * searching the layout again.
         */
        public MyHolder(@NonNull View itemView) {
            super(itemView);

            //Init views
            thumbnailIv = itemView.findViewById(R.id.thumbnailIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            durationTv = itemView.findViewById(R.id.durationTv);
            sizeTv = itemView.findViewById(R.id.sizeTv);
            resolutionTv = itemView.findViewById(R.id.resolutionTv);
            moreBtn = itemView.findViewById(R.id.moreBtn);

            videoProgressPb = itemView.findViewById(R.id.videoProgressPb);
            videoTimeTv = itemView.findViewById(R.id.videoTimeTv);
            newTv = itemView.findViewById(R.id.newTv);

        }
    }

    private void setScaleAnimation(View view) {
        // Grows the row from nothing to full size around its centre, taking half a second.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    private void setFadeAnimation(View view) {
        // Fades a view from transparent to opaque over one second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }
}
