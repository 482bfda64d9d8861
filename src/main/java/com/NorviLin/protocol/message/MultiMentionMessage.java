/*
 * Implementers return, through getTexts, every text that may hold mentions.
 */
package com.NorviLin.protocol.message;

import java.util.List;

/** A message whose mentions are in texts other than its data column (a media caption). */
public interface MultiMentionMessage {
    List<String> getTexts();
}
