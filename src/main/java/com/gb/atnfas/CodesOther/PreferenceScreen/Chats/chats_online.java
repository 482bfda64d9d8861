package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import com.gb.atnfas.CodesOther.PreferenceScreen.GBPrefsScreen;

/** Mod settings screen on the "chats_online" XML. */
public class chats_online extends GBPrefsScreen {
}
