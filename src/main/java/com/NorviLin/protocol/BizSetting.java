package com.NorviLin.protocol;

/** The web client's action on labels. */
public final class BizSetting extends BizCatalogRequest {
}
