/*
 * Builds a single-choice dialog for a chat's gallery media setting, reading the jid from the
 * arguments that newInstance sets. The stored mode is mapped to a list position, and the first
 * option's label follows the individual chat default. The change, OK and cancel actions are handed
 * to separate listener classes that work on this fragment's fields.
 */
package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;

/** Asks whether a chat's media shows in the gallery: the default, yes (mode 2) or no (mode 1). */
public class ChatMediaVisibilityDialog extends DialogFragment {
    final ChatPreferenceStore chatPreferenceStore = ChatPreferenceStore.getInstance();
    Jid jid;
    int initialMode;
    int selectedMode;
    AlertDialog dialog;

    public static ChatMediaVisibilityDialog newInstance(Jid jid) {
        ChatMediaVisibilityDialog fragment = new ChatMediaVisibilityDialog();
        Bundle args = new Bundle();
        args.putString("jid", jid.raw);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        jid = JidResolver.getInstance().resolve(getArguments().getString("jid"));
        // selectedMode starts equal to the stored mode, so pressing OK without a new choice keeps
        // the setting.
        initialMode = ChatPreferenceStore.getSettings(chatPreferenceStore, jid.rawJid).mediaVisibility;
        selectedMode = initialMode;
        // The default label reads "on" unless the default settings hold mode 1.
        boolean defaultShown = ChatPreferenceStore.getChatSettings(chatPreferenceStore, "individual_chat_defaults").mediaVisibility != 1;
        CharSequence[] options = {getString(defaultShown ? R.string.default_media_visibility_on : R.string.default_media_visibility_off),
                getString(R.string.yes), getString(R.string.no)};
        // Positions are 0 for the default, 1 for yes and 2 for no: mode 1 selects position 2, mode
        // 2 selects position 1, and any other mode selects 0.
        dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.chat_media_visibility_inquiry)
                .setSingleChoiceItems(options, initialMode == 1 ? 2 : initialMode == 2 ? 1 : 0, new ChatMediaVisibilityChangeListener(this))
                .setPositiveButton(R.string.ok, new ChatMediaVisibilitySaveListener(this))
                .setNegativeButton(R.string.cancel, new ChatMediaVisibilityCancelListener(this))
                .create();
        return dialog;
    }
}
