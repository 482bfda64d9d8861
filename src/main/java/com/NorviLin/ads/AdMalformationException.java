/*
 * Checked exception carrying an ad's tracking token together with the list of malformation
 * descriptions found in it, stored as given.
 */
package com.NorviLin.ads;

import java.util.List;

/**
 * Exception thrown when ad instances have invalid values.
 */
public final class AdMalformationException extends Exception {

    public String trackingToken;
    public final List<String> malformations;

    public AdMalformationException(String trackingToken, List<String> malformations) {
        this.trackingToken = trackingToken;
        this.malformations = malformations;
    }

}
