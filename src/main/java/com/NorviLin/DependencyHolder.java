/*
 * Holds one MessageDependencies reference in a public final field for callers.
 */
package com.NorviLin;

public final class DependencyHolder {
    public final MessageDependencies deps;

    DependencyHolder(MessageDependencies deps) {
        this.deps = deps;
    }
}
