package com.NorviLin.protocol;

/** The web client's request for information on a chat. */
public final class BizInfo extends BizCatalogRequest {
}
