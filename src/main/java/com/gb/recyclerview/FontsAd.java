/*
 * Lists selectable fonts in a RecyclerView, where each row's position, not its StoryOb item, picks
 * a font file from a fixed table covering positions 0 to 35. Binding shows a preview label drawn
 * through GB.setFont, a marker when the stored "gb_font" preference matches the row's file, and a
 * load button. Tapping the button runs applyFont, which saves the choice and sets GB.isrestart,
 * and starts fetchFonts when the chosen file is not on disk. The fetch task rebinds every row when
 * it finishes, and the item list only decides how many rows exist.
 */
package com.gb.recyclerview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gb.atnfas.GB;
import com.gb.atnfas.R;
import com.gb.atnfas.StoryOb;
import com.lanvedor.plus.DownloadManager;

import java.util.ArrayList;

public class FontsAd
        extends RecyclerView.Adapter<FontsAd.ViewHolder> {
    /**
     * Only its size is read here: getItemCount returns it and no bind looks at the StoryOb values,
     * so adding N items gives rows 0 to N-1.
     */
    ArrayList<StoryOb> items = new ArrayList<>();
    Activity activity;
    /**
     * Set through setClickListener and may stay null; ViewHolder.onClick checks for null before
     * calling it.
     */
    FontClickListener clickListener;
    boolean fontApplied;
    boolean hasPendingLoad;


    /** The GB host's fonts folder (plus.DownloadManager.resolve points it at a debug base). */
    static final String FONTS_HOST = "https://themes.example/wp-content/uploads/Fonts/";

    /**
     * The activity serves as the context for layout and id lookups by name, preferences, toasts,
     * colors and the download dialog.
     */
    public FontsAd(Activity actionby) {
        activity = actionby;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row layout is found by its resource name through GB.getlayout; attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(GB.getlayout("fonts_row",activity), viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Maps the position to a font file name; positions outside 0 to 35 keep this initial
        // value. Positions 1 to 35 use the same file names as applyFont and setFontLabel, so a row
        // added here needs a matching case in both, or its marker, saved name and preview will
        // disagree.
        String fontName = "phont.ttf";
        switch (position) {
            case 0:
                fontName = "phont.ttf";
                break;
            case 1:
                fontName = "abo3rab.ttf";
                break;
            case 2:
                fontName = "ProductSans.ttf";
                break;
            case 3:
                fontName = "Iphone.ttf";
                break;
            case 4:
                fontName = "Comfortaa.ttf";
                break;
            case 5:
                fontName = "Kufi.ttf";
                break;
            case 6:
                fontName = "bunylips.ttf";
                break;
            case 7:
                fontName = "Nekar.ttf";
                break;
            case 8:
                fontName = "Transformers.ttf";
                break;
            case 9:
                fontName = "Almohannad.ttf";
                break;
            case 10:
                fontName = "HappyGiraffe.ttf";
                break;
            case 11:
                fontName = "AlmohanadBold.ttf";
                break;
            case 12:
                fontName = "Passing_Notes.ttf";
                break;
            case 13:
                fontName = "Mobily.ttf";
                break;
            case 14:
                fontName = "BeStillKnowHB.ttf";
                break;
            case 15:
                fontName = "ALMajd.ttf";
                break;
            case 16:
                fontName = "BowBabyFlo.ttf";
                break;
            case 17:
                fontName = "Aljazeera.ttf";
                break;
            case 18:
                fontName = "solid_3d.ttf";
                break;
            case 19:
                fontName = "Alarabiya.ttf";
                break;
            case 20:
                fontName = "Bauhaus.ttf";
                break;
            case 21:
                fontName = "Kufi_2.ttf";
                break;
            case 22:
                fontName = "CaviarDreams.ttf";
                break;
            case 23:
                fontName = "Markerfelt.ttf";
                break;
            case 24:
                fontName = "Cheri.ttf";
                break;
            case 25:
                fontName = "Motla_bold.ttf";
                break;
            case 26:
                fontName = "HaryPotter.ttf";
                break;
            case 27:
                fontName = "Zaman.ttf";
                break;
            case 28:
                fontName = "orange_juice.ttf";
                break;
            case 29:
                fontName = "Rosenio.ttf";
                break;
            case 30:
                fontName = "woodcutter_carnage.ttf";
                break;
            case 31:
                fontName = "almateenbold.ttf";
                break;
            case 32:
                fontName = "alriyadh.ttf";
                break;
            case 33:
                fontName = "american.ttf";
                break;
            case 34:
                fontName = "clubtype.ttf";
                break;
            case 35:
                fontName = "cocon.ttf";
                break;
            default:
            break;
        }

        // Runs before setFontLabel, which works on the same preview TextView; for row 0 the label
        // text comes from setFontLabel instead.
        updateFontStatus(fontName, position, viewHolder);

// With IsGB equal to "GB" the label string is looked up by name through GB.getID; otherwise the
// compiled R.string resource is used. Both branches center the text.
if (GB.IsGB.equals("GB")) {
viewHolder.actionText.setText(GB.getID("load_font", "string", activity));
viewHolder.actionText.setGravity(Gravity.CENTER);
}else{
viewHolder.actionText.setText(R.string.load_font);
viewHolder.actionText.setGravity(Gravity.CENTER);
}
        setFontLabel(position,viewHolder.playVideoText);
        viewHolder.videoHolder.setVisibility(View.VISIBLE);
        // Every row gets the same holo_blue_dark background; ContextCompat.getColor resolves it on
        // API levels both before and after 23.
        int colorBlue = ContextCompat.getColor(this.activity,android.R.color.holo_blue_dark );
        viewHolder.downloadHolder.setBackgroundColor(colorBlue);


        // The listener captures the position this bind received, so a tap applies the font for
        // that position.
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFont(position);
            }
        });

    }

    /**
     * Row 0 always hides the marker. Other rows show the "font_applied" string only when the
     * stored "gb_font" value equals fontName exactly (case-sensitive String.equals), and hide it
     * otherwise. Example: with gb_font = "Kufi.ttf", row 5 shows the marker and row 21
     * ("Kufi_2.ttf") does not.
     */
    private void updateFontStatus(String fontName, int position, ViewHolder viewHolder){
        if (position == 0){
            viewHolder.supportText.setVisibility(View.GONE);
        } else {
            viewHolder.supportText.setVisibility(View.VISIBLE);
            if (fontApplied) {
                if (GB.getShPString2(activity, "gb_font").equals(fontName)) {
                    viewHolder.supportText.setText(GB.getID("font_applied", "string", activity));
                } else {
                    viewHolder.supportText.setVisibility(View.GONE);
                }
            } else {
                if (GB.getShPString2(activity, "gb_font").equals(fontName)) {
                    viewHolder.supportText.setText(GB.getID("font_applied", "string", activity));
                } else {
                    viewHolder.supportText.setVisibility(View.GONE);

                }
            }
            // Every path through this method sets the marker's visibility, so a recycled holder
            // never keeps the previous row's marker state.
            viewHolder.playVideoText.setText("Preview Font -- معاينة الخط");
        }


    }

    /**
     * Shows a toast in Arabic or English depending on GB.getLanguage, sets GB.isrestart, and saves
     * the position's font name with GB.saveFont, with row 0 saving "default.ttf". It then fetches
     * fonts if the chosen one is missing. The toast appears before anything is saved. Positions
     * past 35 still toast and set the flag, but save nothing.
     */
    private void applyFont(final int position){
        if (GB.getLanguage()) {
            Toast.makeText(this.activity, "تم تطبيق الخط", Toast.LENGTH_SHORT).show();
        } else{
            Toast.makeText(this.activity, "Font Applied", Toast.LENGTH_SHORT).show();
        }

        // Set on every tap, including row 0 and positions outside the table; nothing in this class
        // clears it.
        GB.isrestart = true;

        switch (position) {
            case 0:
                GB.saveFont("default.ttf");
                break;

            case 1:
                GB.saveFont("abo3rab.ttf");
                break;

            case 2:
                GB.saveFont("ProductSans.ttf");
                break;

            case 3:
                GB.saveFont("Iphone.ttf");
                break;

            case 4:
                GB.saveFont("Comfortaa.ttf");
                break;

            case 5:
                GB.saveFont("Kufi.ttf");
                break;

            case 6:
                GB.saveFont("bunylips.ttf");
                break;

            case 7:
                GB.saveFont("Nekar.ttf");
                break;

            case 8:
                GB.saveFont("Transformers.ttf");
                break;

            case 9:
                GB.saveFont("Almohannad.ttf");
                break;

            case 10:
                GB.saveFont("HappyGiraffe.ttf");
                break;

            case 11:
                GB.saveFont("AlmohanadBold.ttf");
                break;

            case 12:
                GB.saveFont("Passing_Notes.ttf");
                break;

            case 13:
                GB.saveFont("Mobily.ttf");
                break;

            case 14:
                GB.saveFont("BeStillKnowHB.ttf");
                break;

            case 15:
                GB.saveFont("ALMajd.ttf");
                break;

            case 16:
                GB.saveFont("BowBabyFlo.ttf");
                break;

            case 17:
                GB.saveFont("Aljazeera.ttf");
                break;

            case 18:
                GB.saveFont("solid_3d.ttf");
                break;

            case 19:
                GB.saveFont("Alarabiya.ttf");
                break;

            case 20:
                GB.saveFont("Bauhaus.ttf");
                break;

            case 21:
                GB.saveFont("Kufi_2.ttf");
                break;

            case 22:
                GB.saveFont("CaviarDreams.ttf");
                break;

            case 23:
                GB.saveFont("Markerfelt.ttf");
                break;

            case 24:
                GB.saveFont("Cheri.ttf");
                break;

            case 25:
                GB.saveFont("Motla_bold.ttf");
                break;

            case 26:
                GB.saveFont("HaryPotter.ttf");
                break;

            case 27:
                GB.saveFont("Zaman.ttf");
                break;

            case 28:
                GB.saveFont("orange_juice.ttf");
                break;

            case 29:
                GB.saveFont("Rosenio.ttf");
                break;

            case 30:
                GB.saveFont("woodcutter_carnage.ttf");
                break;

            case 31:
                GB.saveFont("almateenbold.ttf");
                break;

            case 32:
                GB.saveFont("alriyadh.ttf");
                break;

            case 33:
                GB.saveFont("american.ttf");
                break;

            case 34:
                GB.saveFont("clubtype.ttf");
                break;

            case 35:
                GB.saveFont("cocon.ttf");
                break;


            default:
                break;
        }
        // Runs after saveFont and reads gb_font as it stands then, testing the path GB.fontFile
        // returns for it. Row 0 and positions above 35 never fetch. For row 5, the fetch starts
        // only if that path is not an existing regular file; isFile is false for a missing path
        // and for a directory.
        if (position > 0 && position <= 35 && !GB.fontFile(GB.getShPString2(activity, "gb_font")).isFile())
            fetchFonts(position);
    }

    /**
     * Fetches the chosen font from the fonts host with dFonts, which names each file by its place
     * in the list it is given (applyFont's order from row 1), so the list runs from row 1's font
     * to the chosen one. The rows are bound again once the files are in.
     */
    private void fetchFonts(int position) {
        // onPostExecute runs on the main thread once the task ends; super is called first so
        // dFonts' own completion step runs before notifyDataSetChanged rebinds all rows and
        // refreshes the markers.
        dFonts fetch = new dFonts(activity, new ProgressDialog(activity)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                notifyDataSetChanged();
            }
        };
        // Builds one URL per index from 0 to position-1. Choosing row 3 gives three URLs, for
        // fontFileName(0), (1) and (2), each being the host folder plus that name passed through
        // DownloadManager.resolve. execute hands the whole array to the task as varargs.
        String[] urls = new String[position];
        for (int i = 0; i < position; i++)
            urls[i] = DownloadManager.resolve(activity, FONTS_HOST + fetch.fontFileName(i));
        fetch.execute(urls);
    }


    /**
     * Grows the row count without notifying the RecyclerView; the caller must call a notify method
     * for the new row to appear.
     */
    public void addItem(StoryOb ob) {
        items.add(ob);
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller must notify before the
     * next layout.
     */
    void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(FontClickListener fontClickListener) {
        this.clickListener = fontClickListener;
    }

    /**
     * Row 0 gets a fixed "Default Font" label in Arabic or English. Rows 1 to 35 pass their file
     * name to GB.setFont, and any other position passes the literal "font". For rows 1 and up, the
     * label text was already set by updateFontStatus earlier in the same bind.
     */
    private void setFontLabel(int position, TextView font){
        switch (position){
            case 0:
                if (GB.getLanguage()) {
                    font.setText("الخط الافتراضي");
                } else{
                    font.setText("Default Font");
                }
                break;
            case 1:
                GB.setFont(font, "abo3rab.ttf");
                break;
            case 2:
                GB.setFont(font, "ProductSans.ttf");
                break;
            case 3:
                GB.setFont(font, "Iphone.ttf");
                break;
            case 4:
                GB.setFont(font, "Comfortaa.ttf");
                break;
            case 5:
                GB.setFont(font, "Kufi.ttf");
                break;
            case 6:
                GB.setFont(font, "bunylips.ttf");
                break;
            case 7:
                GB.setFont(font, "Nekar.ttf");
                break;
            case 8:
                GB.setFont(font, "Transformers.ttf");
                break;
            case 9:
                GB.setFont(font, "Almohannad.ttf");
                break;
            case 10:
                GB.setFont(font, "HappyGiraffe.ttf");
                break;
            case 11:
                GB.setFont(font, "AlmohanadBold.ttf");
                break;
            case 12:
                GB.setFont(font, "Passing_Notes.ttf");
                break;
            case 13:
                GB.setFont(font, "Mobily.ttf");
                break;
            case 14:
                GB.setFont(font, "BeStillKnowHB.ttf");
                break;
            case 15:
                GB.setFont(font, "ALMajd.ttf");
                break;
            case 16:
                GB.setFont(font, "BowBabyFlo.ttf");
                break;
            case 17:
                GB.setFont(font, "Aljazeera.ttf");
                break;
            case 18:
                GB.setFont(font, "solid_3d.ttf");
                break;
            case 19:
                GB.setFont(font, "Alarabiya.ttf");
                break;
            case 20:
                GB.setFont(font, "Bauhaus.ttf");
                break;
            case 21:
                GB.setFont(font, "Kufi_2.ttf");
                break;
            case 22:
                GB.setFont(font, "CaviarDreams.ttf");
                break;
            case 23:
                GB.setFont(font, "Markerfelt.ttf");
                break;
            case 24:
                GB.setFont(font, "Cheri.ttf");
                break;
            case 25:
                GB.setFont(font, "Motla_bold.ttf");
                break;
            case 26:
                GB.setFont(font, "HaryPotter.ttf");
                break;
            case 27:
                GB.setFont(font, "Zaman.ttf");
                break;
            case 28:
                GB.setFont(font, "orange_juice.ttf");
                break;
            case 29:
                GB.setFont(font, "Rosenio.ttf");
                break;
            case 30:
                GB.setFont(font, "woodcutter_carnage.ttf");
                break;
            case 31:
                GB.setFont(font, "almateenbold.ttf");
                break;
            case 32:
                GB.setFont(font, "alriyadh.ttf");
                break;
            case 33:
                GB.setFont(font, "american.ttf");
                break;
            case 34:
                GB.setFont(font, "clubtype.ttf");
                break;
            case 35:
                GB.setFont(font, "cocon.ttf");
                break;
            default:
                // No break is needed since this is the last case of the switch.
                GB.setFont(font, "font");


        }

    }

    /**
     * Receives the whole row view and its adapter position, which is RecyclerView.NO_POSITION if
     * the row is no longer bound when tapped.
     */
    public interface FontClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An inner, non-static class, so its constructor can use the adapter's activity for id lookups
     * and onClick can reach the adapter's clickListener.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public LinearLayout container, downloadHolder, videoHolder;
        public ImageView imageView;
        public TextView actionText,supportText,playVideoText;

        public ViewHolder(View view) {
            super(view);
           // Each view is found by its resource name through GB.getid, so these names must match
           // the ids in the fonts_row layout.
           container = (LinearLayout) view.findViewById(GB.getid("mainHolder",activity));



            actionText = (TextView) view.findViewById(GB.getid("dl_story",activity));

            downloadHolder = (LinearLayout) view.findViewById(GB.getid("dl_Holder",activity));
            imageView = (ImageView) view.findViewById(GB.getid("image_story",activity));
            videoHolder = (LinearLayout) view.findViewById(GB.getid("holder_vid",activity));
            supportText = (TextView) view.findViewById(GB.getid("font_support", activity));
            playVideoText = (TextView) view.findViewById(GB.getid("play_video", activity));

            // Only the container forwards taps to clickListener; the load button gets its own
            // listener in onBindViewHolder.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time, so it reflects any moves since the row was
            // bound.
            if (FontsAd.this.clickListener != null)
                FontsAd.this.clickListener.onItemClick(this.itemView, this.getAdapterPosition());
        }
    }

}
