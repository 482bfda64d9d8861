/*
 * Holds a single verified name string, built by VerifiedNameManager.getVerifiedName.
 */
package com.NorviLin.data;

/** A business's verified name, as its contact row holds it. */
final class VerifiedName {
    final String name;

    VerifiedName(String name) {
        this.name = name;
    }
}
