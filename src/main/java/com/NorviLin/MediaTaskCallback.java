/*
 * Callback for a media task: cancellation check, completion, and an integer-code predicate.
 */
package com.NorviLin;

public interface MediaTaskCallback {

    boolean isCancelled();

    void onComplete();

    interface CodePredicate {
        boolean test(int code);
    }
}
