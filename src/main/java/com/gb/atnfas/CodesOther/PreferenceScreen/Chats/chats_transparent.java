package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import com.gb.atnfas.CodesOther.PreferenceScreen.GBPrefsScreen;

/** Mod settings screen on the "chats_transparent" XML. */
public class chats_transparent extends GBPrefsScreen {
}
