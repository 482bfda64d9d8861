/*
 * Keeps the chat server address under one key in a private SharedPreferences file named chat_host.
 */
package com.NorviLin.messaging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the connection goes: "host:port" in the "debug_chat_host" preference (the server props may
 * set it in debug builds; the tests point it at the loopback stand-in). Unset means no connection.
 */
public final class ChatHostConfig {
    private static final String KEY = "debug_chat_host";

    private ChatHostConfig() {
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("chat_host", Context.MODE_PRIVATE);
    }

    public static void setDebugChatHost(SharedPreferences preferences, String hostAndPort) {
        // apply updates the in-memory value at once and writes it to disk later; under
        // SharedPreferences rules a null hostAndPort removes the key.
        preferences.edit().putString(KEY, hostAndPort).apply();
    }

    public static String getChatHost(Context context) {
        // null when the key was never set or was removed.
        return get(context).getString(KEY, null);
    }
}
