package com.NorviLin.protocol;

/** The web client's action on a chat (archive, mute, pin, read, ...). */
public final class BizUpdate extends BizCatalogRequest {
}
