/*
 * Binds a list of most-played video records into RecyclerView rows, where each row shows a title,
 * a folder path, a watch-progress bar, a minutes-or-seconds duration label and a Glide thumbnail
 * loaded from the file path. Tapping a row opens PlayActivity with the video's title, path, id and
 * relative path. The row's menu button offers Share, which copies the file into the app cache and
 * sends it as a FileProvider content URI. Binding and item count read mostVideoList, while
 * filterList keeps the list given at construction and is handed to a FilterVideoMost that is built
 * on the first getFilter call.
 */
package com.fennodex.avplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.fennodex.avplayer.filters.FilterVideoMost;
import com.fennodex.avplayer.models.ModelVideoMost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterVideoMost extends RecyclerView.Adapter<AdapterVideoMost.MyHolder> implements Filterable {

    private Context context;
    /**
     * Both fields start as the same list reference; getItemCount and onBindViewHolder read
     * mostVideoList, and filterList is what getFilter passes to the filter.
     */
    public List<ModelVideoMost> mostVideoList, filterList;
    private FilterVideoMost filter;
    private EasyDB easyDB;

    public AdapterVideoMost(Context context, List<ModelVideoMost> mostVideoList) {
        this.context = context;
        this.mostVideoList = mostVideoList;
        this.filterList = mostVideoList;

        // Every column of this table is stored as text, with VideoId unique and the other seven
        // not null.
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
        // The filter is built once and reused, so it keeps the filterList reference it received on
        // the first call.
        if (filter == null) {
            filter = new FilterVideoMost(filterList, this);
        }
        return filter;
    }

    @NonNull
    @Override
    public AdapterVideoMost.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_video_most, parent, false);
        return new AdapterVideoMost.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterVideoMost.MyHolder holder, int position) {
        ModelVideoMost videoMost = mostVideoList.get(position);

        String videoId = videoMost.getVideoId();
        String videoTitle = videoMost.getVideoTitle();
        String videoPath = videoMost.getVideoPath();
        String videoRelativePath = videoMost.getVideoRelativePath();
        // trim() is called on both getters' results, so duration and progress must not be null
        // here.
        String videoDuration = videoMost.getVideoDuration().trim();
        String videoProgress = videoMost.getVideoProgress().trim();

        holder.videoNameTv.setText(videoTitle);
        // From Android 10 (Q) the MediaStore relative path is shown unless the model holds the
        // literal text "null"; in that case, and on older versions, the full path is shown minus
        // its first nine characters, so videoPath needs at least nine characters or substring
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (videoRelativePath.equals("null")) {
                holder.videoPathTv.setText(videoPath.substring(9));
            } else {
                holder.videoPathTv.setText(videoRelativePath);
            }
        } else {
            holder.videoPathTv.setText(videoPath.substring(9));
        }
        Log.d("PATH_TAG", "onBindViewHolder: " + videoPath+"\n"+videoRelativePath);
        // Empty strings become "0" so the parses below get a number; any other non-numeric text
        // still throws NumberFormatException.
        if (videoProgress.equals("") || videoProgress == null) {
            videoProgress = "0";
        }
        if (videoDuration.equals("") || videoDuration == null) {
            videoDuration = "0";
        }

        // Max is set before progress so the progress value is not clamped against a previous max;
        // both values share the duration's millisecond units, and Integer.parseInt throws for
        // values beyond the int range.
        holder.videoProgressPb.setMax(Integer.parseInt(videoDuration));
        holder.videoProgressPb.setProgress(Integer.parseInt(videoProgress));

        // Worked example with a duration of 125000 ms: minutes = 2 and seconds = 125 - 120 = 5, so
        // the row shows "2 MIN". With 45000 ms, minutes = 0, so it shows "45 SEC".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration));
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(videoDuration));
        long seconds = totalSeconds - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(videoDuration)));
        // Minutes are rounded down, so a 179000 ms video also shows "2 MIN".
        if (minutes <= 0) {
            holder.videoTimeTv.setText(seconds + " SEC");
        } else {
            holder.videoTimeTv.setText(minutes + " MIN");
        }

        // Glide loads a frame from the local file path as the thumbnail, showing the placeholder
        // colour while it loads.
        Glide.with(context)
                .load(videoPath)
                .centerCrop()
                .placeholder(R.color.cardview_dark_background)
                .into(holder.videoThumbIv);
        Log.d("Path:", "" + videoPath);

        // The listeners capture this bind's values, and the menu uses the position passed to this
        // bind as its index into mostVideoList.
        holder.itemView.setOnClickListener(v -> {
            startPlayActivity(videoTitle, videoPath, videoId, videoRelativePath);
        });
        holder.moreBtn.setOnClickListener(v -> {
            showMoreOption(position, holder.moreBtn);
        });
    }

    /**
     * PlayActivity receives the four values under these extra keys, so renaming a key here needs
     * the same change wherever they are read.
     */
    private void startPlayActivity(String videoTitle, String videoPath, String videoId, String videoRelativePath) {
        //Start Player
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("Title", videoTitle);
        intent.putExtra("Path", videoPath);
        intent.putExtra("VideoID", videoId);
        intent.putExtra("RelativePath", videoRelativePath);
        context.startActivity(intent);
    }

    private void showMoreOption(int position, ImageButton moreBtn) {
        PopupMenu popupMenu = new PopupMenu(context, moreBtn, Gravity.END);
        // Item id 1 is the id the click listener checks for.
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Share");

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == 1) {
                // Any failure while sharing, such as no app handling the send intent, is only
                // logged.
                try {
                    shareVideo(position);
                } catch (Exception ex) {
                    Log.d("ShareException:", "onMenuItemClick: " + ex.getMessage());
                }
            }
            return false;
        });

        popupMenu.show();
    }

    private void shareVideo(int position) {
        Uri uri = saveVideoToShare(mostVideoList.get(position).getVideoPath());
        // A failed copy has shown its message; there is nothing to share.
        if (uri == null) {
            return;
        }

        // The read-grant flag lets the receiving app open the cached copy through the content URI;
        // the MIME type is always video/mp4, whatever the source format.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/mp4");
        context.startActivity(intent);
    }

    /**
     * Copies the video into cacheDir/images/shared_image.mp4 in 1 KB chunks, overwriting the
     * previous shared copy each time, then builds a content URI whose authority comes from the
     * file_provider_path string resource; any failure shows the exception message as a Toast and
     * returns null.
     */
    private Uri saveVideoToShare(String videoPath) {
        Uri uri = null;
        File mainDir = new File(context.getCacheDir(), "images");
        try {
            mainDir.mkdirs();
            File file = new File(mainDir, "shared_image.mp4");
            // Try-with-resources closes both streams before the URI is built, so the copy is
            // complete when it is shared.
            try (FileOutputStream outputStream = new FileOutputStream(file);
                 FileInputStream inputStream = new FileInputStream(videoPath)) {
                byte[] byteBuffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(byteBuffer)) > 0) {
                    outputStream.write(byteBuffer, 0, len);
                }
                outputStream.flush();
            }
            uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_path), file);
        }catch (Exception ex){
            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return uri;
    }

    @Override
    public int getItemCount() {
        return mostVideoList.size();
    }

    /**
     * Looks up the row's views once per holder so that binding does not repeat findViewById.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        ImageView videoThumbIv;
        ProgressBar videoProgressPb;
        TextView videoTimeTv, videoNameTv, videoPathTv;
        ImageButton moreBtn;


        public MyHolder(View itemView) {
            super(itemView);
            videoThumbIv = itemView.findViewById(R.id.videoThumbIv);
            videoProgressPb = itemView.findViewById(R.id.videoProgressPb);
            videoTimeTv = itemView.findViewById(R.id.videoTimeTv);
            videoNameTv = itemView.findViewById(R.id.videoNameTv);
            videoPathTv = itemView.findViewById(R.id.videoPathTv);
            moreBtn = itemView.findViewById(R.id.moreBtn);
        }
    }
}
