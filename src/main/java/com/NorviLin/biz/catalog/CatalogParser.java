/*
 * Turns one product protocol node into a BizProduct, taking the id attribute and the text content
 * of five named children.
 */
package com.NorviLin.biz.catalog;

import com.NorviLin.data.BizProduct;
import com.NorviLin.protocol.ProtocolNode;

/** Reads catalog nodes: &lt;product id&gt; with &lt;name&gt;, &lt;description&gt;, &lt;price&gt;, &lt;currency&gt; and &lt;url&gt; texts. */
public final class CatalogParser {
    private CatalogParser() {
    }

    public static BizProduct parseProduct(ProtocolNode product) {
        return new BizProduct(product.getAttribute("id"), text(product, "name"), text(product, "description"),
                text(product, "price"), text(product, "currency"), text(product, "url"));
    }

    private static String text(ProtocolNode node, String tag) {
        // A missing child yields null for that field instead of an error, so a partly filled
        // product still parses.
        ProtocolNode child = node.getChild(tag);
        return child == null ? null : child.getContent();
    }
}
