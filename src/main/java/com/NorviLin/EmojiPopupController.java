package com.NorviLin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiData;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.storage.EmojiStorageLayer;

/**
 * The emoji button of a text entry: a tap swaps the keyboard for an emoji grid in the popup layout, a tap on an
 * emoji goes to the listener; the grid's search and backspace buttons go to the search listener and the listener.
 */
public final class EmojiPopupController {
    public interface EmojiSearchListener {
        void onOpenSearch();
    }

    private final Activity activity;
    private final EmojiPopupLayout popupLayout;
    private final EditText entry;
    private EmojiPicker.EmojiListener emojiListener;
    public EmojiSearchListener emojiSearchListener;

    public EmojiPopupController(Activity activity, GifSearchClient gifSearch, ContactLoaderFactory photoLoader, EmojiDrawableCache emojiLoader,
            EmojiStorageLayer emojiStorage, EmojiDrawableCache emojiManager, AppConfig appConfig, StringResources strings,
            EmojiPopupLayout popupLayout, ImageButton emojiButton, EditText entry, AbTestConfig preferences) {
        this.activity = activity;
        this.popupLayout = popupLayout;
        this.entry = entry;
        emojiButton.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
                entry.requestFocus();
                inputMethods().showSoftInput(entry, 0);
            } else {
                show();
            }
        });
    }

    public void setEmojiListener(EmojiPicker.EmojiListener listener) {
        emojiListener = listener;
    }

    public boolean isShowing() {
        return popupLayout.isPopupShowing();
    }

    public void show() {
        inputMethods().hideSoftInputFromWindow(entry.getWindowToken(), 0);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        ImageButton search = new ImageButton(activity);
        search.setImageResource(R.drawable.ic_action_search);
        search.setOnClickListener(v -> {
            if (emojiSearchListener != null) {
                emojiSearchListener.onOpenSearch();
            }
        });
        ImageButton backspace = new ImageButton(activity);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(v -> emojiListener.onBackspace());
        buttons.addView(search);
        buttons.addView(backspace);
        content.addView(buttons);
        final int[][] emojis = EmojiData.peopleEmoji;
        String[] labels = new String[emojis.length];
        for (int i = 0; i < emojis.length; i++) {
            labels[i] = new String(emojis[i], 0, emojis[i].length);
        }
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener((parent, view, position, id) -> emojiListener.onEmojiSelected(emojis[position]));
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 3));
        popupLayout.showPopup(content);
    }

    public void dismiss() {
        popupLayout.hidePopup();
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
