/*
 * Binds story files to RecyclerView rows, each with a thumbnail and a download button. Paths
 * ending in "jpg" load as images, and paths ending in "mp4" load as video thumbnails through a
 * shared Picasso instance that has VideoRequestHandler added. Every bind first sorts the whole
 * item list by date, in the direction given by the "sort_by_old" preference, and only then reads
 * its position. Taps on the row container go to the StoryClickListener the activity sets, and taps
 * on the button call GB.downloadFile with the file and its MIME type.
 */
package com.gb.recyclerview;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gb.atnfas.GB;
import com.gb.atnfas.R;
import com.gb.atnfas.StoryOb;
import com.gb.atnfas.VideoRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoryAd
        extends RecyclerView.Adapter<StoryAd.ViewHolder> {
    ArrayList<StoryOb> items = new ArrayList<>();
    Activity activity;
    StoryClickListener clickListener;
    Picasso picassoInstance;
    VideoRequestHandler videoRequestHandler;
    /**
     * Static so every adapter reuses one Picasso that has the video handler; created and read
     * under the StoryAd class lock in the constructor.
     */
    private static Picasso sharedPicassoInstance;
    private static VideoRequestHandler sharedVideoRequestHandler;

    public StoryAd(Activity actionby) {
        activity = actionby;
        // A separate Picasso instance is built once with the video handler and reused, so that
        // "scheme:path" URIs become video thumbnails. Images use the shared instance instead.
        synchronized (StoryAd.class) {
            if (sharedPicassoInstance == null) {
                sharedVideoRequestHandler = new VideoRequestHandler();
                // Built from the application context, so the static instance holds no reference to
                // the activity that first created it.
                sharedPicassoInstance = new Picasso.Builder(actionby.getApplicationContext())
                        .addRequestHandler(sharedVideoRequestHandler)
                        .build();
            }
            videoRequestHandler = sharedVideoRequestHandler;
            picassoInstance = sharedPicassoInstance;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(GB.getlayout("story_row",activity), viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Sorts the whole list on every bind, before items.get(position), so each row reads the
        // list in the current preference order. After Story changes the preference, its
        // notifyDataSetChanged makes the next binds re-sort.
        sortItems(items);

        if (GB.IsGB.equals("GB")) {
            viewHolder.actionText.setText(GB.download);

            viewHolder.actionText.setGravity(Gravity.CENTER);

        }else{
            viewHolder.actionText.setText(R.string.download);
            viewHolder.actionText.setGravity(Gravity.CENTER);
        }
        // A path ending in neither "jpg" nor "mp4" matches no branch below, so that row's views
        // keep whatever the holder last showed.
        final File file = new File((this.items.get(position)).path);

        if ((this.items.get(position)).path.endsWith("jpg")) {
            viewHolder.videoHolder.setVisibility(View.GONE);
            // Images go through Picasso's default singleton rather than picassoInstance, and the
            // video holder is hidden.
            Picasso.with(this.activity).load(file).into(viewHolder.imageView);

        int colorBlue = ContextCompat.getColor(this.activity,android.R.color.holo_blue_dark );
        viewHolder.downloadHolder.setBackgroundColor(colorBlue);


            viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GB.downloadFile(StoryAd.this.activity, file, "image/*");
                }
            });
        } else if ((this.items.get(position)).path.endsWith("mp4")) {


            // The request string is the handler's scheme, a colon and the file path, for example
            // "<scheme>:/dir/clip.mp4"; Picasso offers each request to its added handlers, so this
            // shape lets VideoRequestHandler recognize it.
            picassoInstance.load(videoRequestHandler.scheme + ":" +file )
                    .into(viewHolder.imageView);

        int colorBlue = ContextCompat.getColor(this.activity,android.R.color.holo_blue_dark );
        viewHolder.downloadHolder.setBackgroundColor(colorBlue);

            // Made visible for videos, which undoes the GONE an image bind may have left on a
            // recycled holder.
            viewHolder.videoHolder.setVisibility(View.VISIBLE);


            viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GB.downloadFile(StoryAd.this.activity, file, "video/*");
                }
            });
        }


    }


    /**
     * Grows the list without notifying the RecyclerView; the caller must notify for the row to
     * appear.
     */
    void addItem(StoryOb ob) {
        items.add(ob);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(StoryClickListener clickItemListener) {
        this.clickListener = clickItemListener;
    }

    /**
     * Sorts the given list in place; any exception from the sort is swallowed, leaving the list in
     * whatever order it had reached.
     */
    public void sortItems(ArrayList spDataList) {
        try {
            Collections.sort(spDataList, new SortComparator());

        } catch (Exception ignore) {

        }
    }

    /**
     * The position passed in can be RecyclerView.NO_POSITION when the row is not bound at tap
     * time.
     */
    public interface StoryClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public LinearLayout container, downloadHolder, videoHolder;
        public ImageView imageView;
        public TextView actionText;

        public ViewHolder(View view) {
            super(view);
           container = (LinearLayout) view.findViewById(GB.getid("mainHolder",activity));



            actionText = (TextView) view.findViewById(GB.getid("dl_story",activity));
            downloadHolder = (LinearLayout) view.findViewById(GB.getid("dl_Holder",activity));
            imageView = (ImageView) view.findViewById(GB.getid("image_story",activity));
            videoHolder = (LinearLayout) view.findViewById(GB.getid("holder_vid",activity));

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (StoryAd.this.clickListener != null) {
                StoryAd.this.clickListener.onItemClick(this.itemView, this.getAdapterPosition());
            }
        }
    }

    /**
     * Reads the "sort_by_old" preference on each comparison, so the same comparator follows
     * preference changes without being rebuilt.
     */
    class SortComparator
            implements Comparator<StoryOb> {
        public SortComparator() {

        }

        @Override
        public int compare(StoryOb object1, StoryOb object2) {
            try {

                // When sort_by_old is true, dates sort ascending (earlier first, by compareTo);
                // otherwise the operands swap and the order is descending. A null date throws
                // inside the try, and that pair compares as equal (0).
                if (GB.getBoolean(activity, "sort_by_old")) {
                    return (object1.date).compareTo(object2.date);
                }
                return (object2.date).compareTo(object1.date);


            } catch (Exception e) {
                return 0;
            }
        }
    }

}
