package com.NorviLin.protocol;

/** The web client's request to set the presence. */
public final class BizHours extends BizCatalogRequest {
}
