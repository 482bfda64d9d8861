/*
 * Callbacks reporting whether a pattern exists, and whether it was confirmed, failed, or its setup
 * canceled.
 */
package com.zaltevan.lockpattern.interfaces;

public interface MainInterface {
    void isPatternExist(boolean isExist);

    void patternConfirmed(boolean isCorrect, String pass);

    void patternFailed();

    void setPatternCanceled();
}
