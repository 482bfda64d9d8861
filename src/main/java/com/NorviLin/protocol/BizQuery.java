package com.NorviLin.protocol;

/** A query from the web client. */
public final class BizQuery extends BizCatalogRequest {
}
