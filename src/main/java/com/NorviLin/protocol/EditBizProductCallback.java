/*
 * Turns the reply to an add-or-edit product request into either a product-edit message or an error
 * callback on the reader callback. On success, the product is looked for under product_catalog_add
 * or product_catalog_edit and parsed with CatalogParser. Error replies are read for a code and,
 * when that code is 406, for a list of per-product problems built as BusinessProduct entries.
 */
package com.NorviLin.protocol;

import android.text.TextUtils;

import com.NorviLin.biz.catalog.BusinessProduct;
import com.NorviLin.biz.catalog.CatalogParser;
import com.NorviLin.data.BizProduct;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Handles the reply to adding or editing a business product. Every failure path ends in
 * onEditBusinessProductError, so the caller always gets exactly one answer.
 */
public final class EditBizProductCallback extends ResponseCallback {
    final CallCrypto crypto;

    public EditBizProductCallback(CallCrypto crypto) {
        super();
        this.crypto = crypto;
    }

    @Override
    public final void onErrorResponse(ProtocolNode node)
            throws ProtocolException2 {
        // An error reply without an error child is reported as a generic 400 with no product list.
        ProtocolNode error = node.getChild("error");
        if (error != null) {
            // A missing code attribute becomes 0.
            int i = error.getAttributeInt("code", 0);
            ArrayList errorPrds = new ArrayList();
            // Per-product problems are only collected for code 406. For any other code the list
            // stays empty but is not null.
            if ((i == 406) && (error.children != null)) {
                ProtocolNode[] arrayOfProtocolNode = error.children;
                int j = arrayOfProtocolNode.length;

                // Each child of the error node describes one rejected product.
                for (int k = 0; k < j; k++) {
                    ProtocolNode errorPrdNode = arrayOfProtocolNode[k];
                    try {
                        // If a child lacks name or reason, getRequiredAttribute throws. The catch
                        // logs it, and the loop moves on to the next child.
                        String name = errorPrdNode.getRequiredAttribute("name");
                        String reason = errorPrdNode.getRequiredAttribute("reason");
                        // The image id falls back in order: image_id, then min, then max, then -1
                        // when none of them is present.
                        int imgId = errorPrdNode.getAttributeInt("image_id", errorPrdNode.getAttributeInt("min", errorPrdNode.getAttributeInt("max", -1)));
                        // Entries with an empty name or an empty reason are dropped quietly.
                        if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(reason)))
                            errorPrds.add(new BusinessProduct(name, reason, imgId));
                    } catch (ProtocolException2 ex) {
                        Log.w("connection/send-edit-biz-product/error", ex);
                    }
                }
            }
            // For example, code 406 with three children, one lacking reason and one with an empty
            // name, reports 406 with a one-entry list.
            this.crypto.readerCallback.onEditBusinessProductError(i, errorPrds);
        } else {
            this.crypto.readerCallback.onEditBusinessProductError(400, null);
        }
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        BizProduct bizProduct = null;
        // The product may sit under either an add wrapper or an edit wrapper. The add wrapper is
        // checked first.
        ProtocolNode product = node.getChild("product_catalog_add");
        if (product == null) {
            product = node.getChild("product_catalog_edit");
        }
        if (product != null) {
            ProtocolNode products = product.getChild("product");
            if (products != null) {
                // bizProduct is assigned only here, so the success message always carries what
                // CatalogParser returned for this product node.
                bizProduct = CatalogParser.parseProduct(products);
                StanzaDispatcher readerCallback = this.crypto.readerCallback;
                Log.i("xmpp/reader/on-edit-business-product-success");
                readerCallback.callback.onMessage(MessageBuilder.bizProductEditMessage(bizProduct));
                return;
            }
            // A reply with a wrapper but no product child is logged in full and reported as 400.
            String message = new StringBuilder().append("sendEditBizProduct/Expecting updated product info in the response, got null, response:").append(node.toString()).toString();
            Log.e(message);
            this.crypto.readerCallback.onEditBusinessProductError(400, null);
            return;
        }
        // A reply with neither wrapper is also reported as 400, but without logging.
        this.crypto.readerCallback.onEditBusinessProductError(400, null);
        return;
    }
}
