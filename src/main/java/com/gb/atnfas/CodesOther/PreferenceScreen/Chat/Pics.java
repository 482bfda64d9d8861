package com.gb.atnfas.CodesOther.PreferenceScreen.Chat;

import com.gb.atnfas.CodesOther.PreferenceScreen.GBPrefsScreen;

/** Mod settings screen on the "Pics" XML. */
public class Pics extends GBPrefsScreen {
}
