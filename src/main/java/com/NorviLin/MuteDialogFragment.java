package com.NorviLin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Mutes one chat or several for a chosen time (R.array.mute_durations). */
public class MuteDialogFragment extends DialogFragment {
    private static final long HOUR = 60L * 60L * 1000L;
    /** In the order of R.array.mute_durations. */
    private static final long[] DURATIONS = {8L * HOUR, 7L * 24L * HOUR, ChatMuteStore.FOREVER};

    public static MuteDialogFragment newInstance(Jid chat) {
        return newInstance(new ArrayList<>(Collections.singletonList(chat)));
    }

    public static MuteDialogFragment newInstance(ArrayList<Jid> chats) {
        ArrayList<String> jids = new ArrayList<>(chats.size());
        for (Jid jid : chats) {
            jids.add(jid.raw);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("jids", jids);
        MuteDialogFragment fragment = new MuteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mute_dialog_title)
                .setItems(R.array.mute_durations, (dialog, which) -> mute(DURATIONS[which]))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void mute(long duration) {
        long end = duration == ChatMuteStore.FOREVER ? ChatMuteStore.FOREVER : Clock.getInstance().now() + duration;
        List<String> jids = getArguments().getStringArrayList("jids");
        for (String raw : jids) {
            Log.i("mute/" + raw + " until " + end);
            ChatMuteStore.getInstance().setMuteEnd(JidResolver.getInstance().resolve(raw), end);
        }
    }
}
