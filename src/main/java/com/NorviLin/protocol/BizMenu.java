package com.NorviLin.protocol;

/** The web client's request to set a profile picture. */
public final class BizMenu extends BizCatalogRequest {
}
