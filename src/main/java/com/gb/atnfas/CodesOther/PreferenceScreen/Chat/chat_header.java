package com.gb.atnfas.CodesOther.PreferenceScreen.Chat;

import com.gb.atnfas.CodesOther.PreferenceScreen.GBPrefsScreen;

/** Mod settings screen on the "chat_header" XML. */
public class chat_header extends GBPrefsScreen {
}
