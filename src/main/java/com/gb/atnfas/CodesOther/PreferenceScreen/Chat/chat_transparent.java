package com.gb.atnfas.CodesOther.PreferenceScreen.Chat;

import com.gb.atnfas.CodesOther.PreferenceScreen.GBPrefsScreen;

/** Mod settings screen on the "chat_transparent" XML. */
public class chat_transparent extends GBPrefsScreen {
}
