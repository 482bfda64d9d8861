/*
 * Stores the recent-emoji list as one Java-serialized object in a file named emoji in the app's
 * files directory. For the RecentEmojiCodec interface it also converts between code point arrays,
 * their string keys and EmojiPicker.EmojiWeight entries. save overwrites the whole file, and load
 * reads it back. While loading, entries that carry only code and modifier get an emoji array, and
 * entries EmojiDescriptor does not know or that repeat an earlier descriptor are dropped; the file
 * is deleted if anything fails. The codec treats the shape object as an int[] of code points
 * throughout.
 */
package com.NorviLin.emoji;

import com.NorviLin.EmojiPicker;
import com.NorviLin.core.AppComponent;
import com.NorviLin.picker.recent.EmojiWeightItem;
import com.NorviLin.picker.recent.RecentEmojiCodec;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentEmojiStore implements RecentEmojiCodec{
    
    public static volatile RecentEmojiStore instance;
    private static final String FILE_NAME = "emoji";
    
    private final AppComponent appComponent;
    /**
     * The component supplies the Context whose files directory holds the store file; save and load
     * both read it on each call.
     */
    public RecentEmojiStore(AppComponent component) {
        appComponent = component;
    }
    
    @Override
    public final EmojiWeightItem createEntry(Object codepoints, float weight) {
        // The codepoints object must be an int[], as produced by findShape, or the cast throws
        // ClassCastException.
        return new EmojiPicker.EmojiWeight((int[])codepoints, weight);
    }
    
    @Override
    public final Object findShape(String str) {
        // One slot per code point. The loop body is empty because the increment stores
        // codePointAt(i) into slot j and advances i by that code point's char count. For a letter
        // followed by a surrogate pair, length 3 gives two slots: 0x61 and the pair's code point.
        int[] codePoints = new int[str.codePointCount(0, str.length())];
        for (int i = 0, j = 0; i < str.length(); i += Character.charCount(codePoints[j] = str.codePointAt(i)), j++) {}
        
        return codePoints;
    }

    @Override
    public final String getKey(Object codepoints) {
        
        // Inverse of findShape: rebuilds the string from the whole int[], so findShape followed by
        // getKey gives back the original string.
        return new String((int[])codepoints, 0, ((int[])codepoints).length);
    }
    
    
    /**
     * Serialization errors only log; the previous file may then be cut short, and load
     * deletes such a file.
     */
    @Override
    public final void save(List newEmojis) {
        try {
            // FileOutputStream truncates any existing file before the list is written as a single
            // object, so every element must be Serializable.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(this.appComponent.context.getFilesDir(), FILE_NAME)));
            // Holds the failure from writing, so that a failure in close is attached to it as
            // suppressed rather than replacing it. On success, a close failure reaches the
            // IOException handler.
            Throwable th = null;
            try {
                out.writeObject(newEmojis);
            } catch (Throwable th2) {
                th = th2;
                throw th2;
            } finally {
                if (th != null) {
                    try {
                        out.close();
                    } catch (Throwable th4) {
                        th.addSuppressed(th4);
                    }
                } else {
                    out.close();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; runtime exceptions from writing reach the caller.
            Log.e(e);
        }
    }
    
    @Override
    public final List<EmojiPicker.EmojiWeight> load() {
        // Stays null when the file is missing or cannot be opened or read, and is replaced by an
        // empty list at the end.
        List<EmojiPicker.EmojiWeight> emojiWeights = null;
        
        File file = new File(this.appComponent.context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file));
                
                Throwable th = null;
                try {
                    // Copied into an ArrayList so removeAll works whatever list type was stored.
                    // The cast is unchecked, so a wrong element type shows up as a
                    // ClassCastException in the loop below.
                    emojiWeights = new ArrayList((List) oin.readObject());
                    // Removals are gathered and applied after the loop, because removing from
                    // emojiWeights while iterating over it would throw
                    // ConcurrentModificationException.
                    ArrayList<EmojiPicker.EmojiWeight> removeWeights = new ArrayList<>();
                    // Descriptors seen so far; a repeat marks the later entry for removal, so the
                    // first one is kept.
                    Set<Integer> temp = new HashSet<>();
                    for (EmojiPicker.EmojiWeight w : emojiWeights) {
                        // Entries without an emoji array are rebuilt from their code and modifier
                        // fields before the checks below.
                        if (w.emoji == null) {
                            // A nonzero modifier becomes the second code point, giving [code,
                            // modifier].
                            if (w.modifier != 0) {
                                w.emoji = new int[2];
                                w.emoji[0] = w.code;
                                w.emoji[1] = w.modifier;
                            } else {
                                int[] codePoints;
                                String countryCode = null;
                                // Each code listed here maps to a two-code-point array whose
                                // second element is 8419; any other code gives null.
                                switch (w.code) {
                                    case 57872:
                                        codePoints = new int[]{35, 8419};
                                        break;
                                    case 57884:
                                        codePoints = new int[]{49, 8419};
                                        break;
                                    case 57885:
                                        codePoints = new int[]{50, 8419};
                                        break;
                                    case 57886:
                                        codePoints = new int[]{51, 8419};
                                        break;
                                    case 57887:
                                        codePoints = new int[]{52, 8419};
                                        break;
                                    case 57888:
                                        codePoints = new int[]{53, 8419};
                                        break;
                                    case 57889:
                                        codePoints = new int[]{54, 8419};
                                        break;
                                    case 57890:
                                        codePoints = new int[]{55, 8419};
                                        break;
                                    case 57891:
                                        codePoints = new int[]{56, 8419};
                                        break;
                                    case 57892:
                                        codePoints = new int[]{57, 8419};
                                        break;
                                    case 57893:
                                        codePoints = new int[]{48, 8419};
                                        break;
                                    default:
                                        codePoints = null;
                                        break;
                                }
                                int code = w.code;
                                // A separate set of codes maps to two-letter country codes; the
                                // nested switch in the default branch covers the second range of
                                // codes.
                                switch (code) {
                                    case 58635:
                                        countryCode = "JP";
                                        break;
                                    case 58636:
                                        countryCode = "US";
                                        break;
                                    case 58637:
                                        countryCode = "FR";
                                        break;
                                    case 58638:
                                        countryCode = "DE";
                                        break;
                                    case 58639:
                                        countryCode = "IT";
                                        break;
                                    case 58640:
                                        countryCode = "GB";
                                        break;
                                    case 58641:
                                        countryCode = "ES";
                                        break;
                                    case 58642:
                                        countryCode = "RU";
                                        break;
                                    case 58643:
                                        countryCode = "CN";
                                        break;
                                    case 58644:
                                        countryCode = "KR";
                                        break;
                                    default:
                                        switch (code) {
                                            case 60417:
                                                countryCode = "IN";
                                                break;
                                            case 60418:
                                                countryCode = "MX";
                                                break;
                                            case 60419:
                                                countryCode = "BR";
                                                break;
                                            case 60420:
                                                countryCode = "SA";
                                                break;
                                            case 60421:
                                                countryCode = "ZA";
                                                break;
                                            case 60422:
                                                countryCode = "AR";
                                                break;
                                            case 60423:
                                                countryCode = "NL";
                                                break;
                                            case 60424:
                                                countryCode = "TR";
                                                break;
                                            case 60425:
                                                countryCode = "MY";
                                                break;
                                            case 60426:
                                                countryCode = "VE";
                                                break;
                                            case 60427:
                                                countryCode = "CO";
                                                break;
                                            case 60428:
                                                countryCode = "CL";
                                                break;
                                            case 60429:
                                                countryCode = "HK";
                                                break;
                                            case 60430:
                                                countryCode = "NG";
                                                break;
                                            case 60431:
                                                countryCode = "CH";
                                                break;
                                            case 60432:
                                                countryCode = "IL";
                                                break;
                                            case 60433:
                                                countryCode = "TH";
                                                break;
                                            case 60434:
                                                countryCode = "SG";
                                                break;
                                            case 60435:
                                                countryCode = "AE";
                                                break;
                                            case 60436:
                                                countryCode = "TW";
                                                break;
                                            case 60437:
                                                countryCode = "EG";
                                                break;
                                            case 60438:
                                                countryCode = "CA";
                                                break;
                                            case 60439:
                                                countryCode = "ID";
                                                break;
                                            case 60440:
                                                countryCode = "AT";
                                                break;
                                            case 60441:
                                                countryCode = "AU";
                                                break;
                                            case 60442:
                                                countryCode = "BA";
                                                break;
                                            case 60443:
                                                countryCode = "BE";
                                                break;
                                            case 60444:
                                                countryCode = "CI";
                                                break;
                                            case 60445:
                                                countryCode = "CM";
                                                break;
                                            case 60446:
                                                countryCode = "CR";
                                                break;
                                            case 60447:
                                                countryCode = "DZ";
                                                break;
                                            case 60448:
                                                countryCode = "EC";
                                                break;
                                            case 60449:
                                                countryCode = "GH";
                                                break;
                                            case 60450:
                                                countryCode = "GR";
                                                break;
                                            case 60451:
                                                countryCode = "HN";
                                                break;
                                            case 60452:
                                                countryCode = "HR";
                                                break;
                                            case 60453:
                                                countryCode = "IR";
                                                break;
                                            case 60454:
                                                countryCode = "JO";
                                                break;
                                            case 60455:
                                                countryCode = "KZ";
                                                break;
                                            case 60456:
                                                countryCode = "LB";
                                                break;
                                            case 60457:
                                                countryCode = "PE";
                                                break;
                                            case 60458:
                                                countryCode = "PT";
                                                break;
                                            case 60459:
                                                countryCode = "SY";
                                                break;
                                            case 60460:
                                                countryCode = "UA";
                                                break;
                                            case 60461:
                                                countryCode = "UY";
                                                break;
                                            case 60462:
                                                countryCode = "XE";
                                                break;
                                            case 60463:
                                                countryCode = "PK";
                                                break;
                                            case 60464:
                                                countryCode = "BD";
                                                break;
                                        }
                                }
                                // Each letter is offset from 'A' into the indicator range: "US"
                                // gives 'U' = 85 -> 85 + 127462 - 65 = 127482 and 'S' = 83 ->
                                // 127480. This runs after the switch above, so a country match
                                // replaces that result.
                                if (countryCode != null) {
                                    // regional indicator symbols for the country letters
                                    codePoints = new int[]{(countryCode.charAt(0) + 127462) - 65, (countryCode.charAt(1) + 127462) - 65};
                                }
                                // A code that neither switch knows is kept as a single-element
                                // array.
                                if (codePoints != null) {
                                    w.emoji = codePoints;
                                } else {
                                    w.emoji = new int[1];
                                    w.emoji[0] = w.code;
                                }
                            }
                        }

                        // Unknown sequences give -1 and are marked for removal; -1 still goes into
                        // the seen set below.
                        int codePoint = EmojiDescriptor.descriptorOf(w.emoji);
                        if (codePoint == -1) {
                            removeWeights.add(w);
                        }
                        // A stored pair whose second value is 0 is shortened to its first code
                        // point when that code point alone has a descriptor.
                        if (w.emoji.length == 2) {
                            if (w.emoji[1] == 0) {
                                if (EmojiDescriptor.descriptorOf(new int[]{w.emoji[0]}) != -1) {
                                    int temp2 = w.emoji[0];
                                    w.emoji = new int[1];
                                    w.emoji[0] = temp2;
                                    // Only entries before w are checked, since the loop stops at w
                                    // itself by identity. If an earlier entry matches the
                                    // shortened array, w is dropped, so the earlier entry wins. w
                                    // may be added to removeWeights more than once, which
                                    // removeAll accepts.
                                    for (EmojiPicker.EmojiWeight w2 : emojiWeights) {
                                        if (w2 == w) {
                                            break;
                                        }
                                        if (w2.matches(w.emoji)) {
                                            removeWeights.add(w);
                                        }
                                    }
                                }
                            }
                        }
                        // Uses the descriptor computed before any shortening above.
                        if(!temp.add(codePoint)) {
                            removeWeights.add(w);
                        }
                    }
                    // Remaining entries keep their stored order; only marked ones are taken out.
                    emojiWeights.removeAll(removeWeights);
                } catch (Throwable th2) {
                    th = th2;
                    throw th2;
                } finally {
                    if (th != null) {
                        try {
                            oin.close();
                        } catch (Throwable th4) {
                            th.addSuppressed(th4);
                        }
                    } else {
                        oin.close();
                    }
                }
            } catch (Exception e) {
                Log.e("recentemoji/readrecent ", e);
                file.delete();
            }
        }
        // A missing or unreadable file yields an empty, mutable list, so callers never get null.
        if (emojiWeights == null) {
            emojiWeights = new ArrayList<>();
        }
        return emojiWeights;
    }
}
