/*
 * True for lengths 5 through 20 inclusive; a null input throws NullPointerException.
 */
package com.lanvedor.util;

public final class StringLengthChecker
{
    public static boolean isValidLength(String username)
    {
        return 5 <= username.length() && username.length() <= 20;
    }
}
