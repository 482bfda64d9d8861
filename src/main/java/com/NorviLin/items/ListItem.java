package com.NorviLin.items;

/** One item of a list the server sends; no reader builds such lists yet. */
public final class ListItem {
}
