/*
 * Binds a list of audio items to RecyclerView rows showing title, artist, a readable size, a
 * minutes-and-seconds duration and a thumbnail that AsyncBitmapFromMetadata loads from the file
 * path. Row taps go through MyHolder to the RecyclerViewClickListener given at construction, while
 * each row's more button opens a popup whose Share entry copies the file into the app cache and
 * sends it through an ACTION_SEND intent with a FileProvider URI. Rows are drawn from audioList;
 * getFilter hands filterList and the adapter itself to FilterAudio. The constructor also
 * configures an EasyDB handle on the audio table.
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
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.filters.FilterAudio;
import com.fennodex.avplayer.models.ModelAudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AdapterAudio extends RecyclerView.Adapter<AdapterAudio.MyHolder> implements Filterable {

    /**
     * Both fields start as the same list object; audioList is what rows are drawn from and what
     * getItemCount counts.
     */
    public List<ModelAudio> audioList, filterList;
    private FilterAudio filter;
    private Context context;

    /**
     * Also assigned by each MyHolder constructor, which writes this same field with the listener
     * passed down from onCreateViewHolder.
     */
    private RecyclerViewClickListener mListener;

    private EasyDB easyDB;

    public AdapterAudio(Context context, List<ModelAudio> audioList, RecyclerViewClickListener listener) {
        this.context = context;
        this.audioList = audioList;
        this.filterList = audioList;
        this.mListener = listener;

        // AudioId is unique and every other column is declared as non-null text, so progress,
        // duration and counts are stored as strings.
        easyDB = EasyDB.init(context, Constants.DB_AUDIO_NAME, Constants.DB_AUDIO_VERSION)
                .setTableName(Constants.TABLE_AUDIO_NAME)
                .addColumn(new Column("AudioId", new String[]{"text", "unique"}))
                .addColumn(new Column("AudioTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPath", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioRelativePath", new String[]{"text", "not null"}))
                .doneTableColumn();
    }

    @Override
    public Filter getFilter() {
        // Built on the first request and reused afterwards, so it keeps the filterList reference
        // it was given then.
        if (filter == null) {
            filter = new FilterAudio(filterList, this);
        }
        return filter;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_audio, parent, false);
        // The listener is handed to each holder so row taps can be reported with their adapter
        // position.
        return new MyHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        ModelAudio modelAudio = audioList.get(position);

        String title = modelAudio.getTITLE();
        String artist = modelAudio.getARTIST();
        // Concatenating with an empty string turns a null duration into the text "null", which the
        // check below shows as N/A.
        String duration = "" + modelAudio.getDURATION();
        String path = modelAudio.getDATA();

        // Every division is on doubles, so fractions of a KB stay. Example:
        // 3,145,728 bytes gives 3072 KB, 3.0 MB and about 0.003 GB, shown as " | 3.00 MB".
        double kilobytes = Long.parseLong(modelAudio.getSIZE()) / 1024.0;
        double megabytes = kilobytes / 1024;
        double gigabytes = megabytes / 1024;

        // Below 1 MB the size is shown in KB, below 1 GB in MB, otherwise in GB; 512,000 bytes
        // gives 500 KB, shown as " | 500.00 KB".
        if (gigabytes < 1.0 && megabytes < 1.0)
            holder.sizeTv.setText(" | " + String.format("%.2f", kilobytes) + " KB");
        else if (gigabytes < 1 && megabytes >= 1)
            holder.sizeTv.setText(" | " + String.format("%.2f", megabytes) + " MB");
        else
            holder.sizeTv.setText(" | " +String.format("%.2f", gigabytes) + " GB");

        holder.titleTv.setText(title);

        if (duration.equals("null")) {
            holder.durationTv.setText("N/A");
        } else {
            // Whole minutes come from the milliseconds, and seconds are the total seconds minus
            // those minutes; 185,000 ms gives 3 min and 185 − 180 = 5 sec.
            holder.durationTv.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)))
            ));
        }

        holder.artistTv.setText(artist);

        // A new AsyncBitmapFromMetadata task starts on every bind, given the target ImageView and
        // the file path.
        new AsyncBitmapFromMetadata(context, holder.thumbnailIv).execute(path);

        // Each bound row grows from zero to full size over half a second.
        setScaleAnimation(holder.itemView);

        // The position is captured at bind time and used by shareAudio to look up the item in
        // audioList.
        holder.moreBtn.setOnClickListener(v -> showMoreOptions(holder.moreBtn, position));
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    private void showMoreOptions(ImageButton moreBtn, final int position) {
        //creating popup menu
        PopupMenu popupMenu = new PopupMenu(context, moreBtn, Gravity.END);
        // Item id 1 is the only entry added, and the listener below shares on that id.
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Share");

        //Menu Items Click
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == 0) {
            } else if (id == 1) {
                shareAudio(position);
            }

            // Returning false reports the click as not consumed by this listener.
            return false;
        });

        popupMenu.show();
    }

    private void shareAudio(int position) {
        ModelAudio modelAudio = audioList.get(position);
        String path = modelAudio.getDATA();

        Uri audioUri = saveAudioToShare(path);
        // A failed copy has shown its message; there is nothing to share.
        if (audioUri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, audioUri);
        // The grant lets the receiving app read the FileProvider URI without its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("audio/mp3");
        context.startActivity(intent);
    }

    private Uri saveAudioToShare(String path) {
        // Save audio to the cache and return its URI
        File cacheDir = new File(context.getCacheDir(), "images");
        Uri uri = null;

        try {
            cacheDir.mkdirs();

            // Every share writes this same file name, so each share overwrites the previous copy.
            File outFile = new File(cacheDir, "shared_audio.mp3");
            // try-with-resources closes both streams even when the copy throws.
            try (FileOutputStream out = new FileOutputStream(outFile);
                 FileInputStream inputStream = new FileInputStream(path)) {

                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int length = 0;

                while ((length = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }

                out.flush();
            }

            // The authority comes from R.string.file_provider_path and must match a FileProvider
            // whose paths cover this cache folder, or getUriForFile throws and the catch below
            // shows the message.
            uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_path), outFile);

        } catch (Exception e) {
            // Any failure, from opening the source to building the URI, shows the exception
            // message and leaves uri null for shareAudio to check.
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return uri;
    }

    private void setScaleAnimation(View view) {
        // Scales both axes from 0 to 1 with the pivot at half the view's own width and height, so
        // the row grows from its centre.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );

        anim.setDuration(500L);
        view.startAnimation(anim);
    }

    private void setFadeAnimation(View view) {
        // Fades the view from transparent to opaque over one second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000L);
        view.startAnimation(anim);
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailIv;
        TextView titleTv, durationTv, artistTv, sizeTv;
        ImageButton moreBtn;

        public MyHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            thumbnailIv = itemView.findViewById(R.id.thumbnailIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            durationTv = itemView.findViewById(R.id.durationTv);
            artistTv = itemView.findViewById(R.id.artistTv);
            moreBtn = itemView.findViewById(R.id.moreBtn);
            sizeTv = itemView.findViewById(R.id.sizeTv);

            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which can differ from the
            // bind-time position after the list changes.
            mListener.onClick(view, getAdapterPosition());
        }

    }

}
