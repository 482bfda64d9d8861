package com.NorviLin;

import java.io.IOException;

/** Cuts a national number to its significant digits for a calling code. */
public interface NumberTrimmer {
    String trim(int countryCode, String number) throws IOException;
}
