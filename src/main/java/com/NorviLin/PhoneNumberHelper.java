/*
 * Reduces phone numbers to digits, picks out a leading country code, and decides whether two
 * numbers differ only by one digit inserted at a fixed place. isEquivalentNumber chooses the digit
 * and offset for each country and hands off to matchesAnyVariant, which tries plain and
 * country-prefixed forms through matchesWithInsert. trimNumber wraps a NumberTrimmer call and
 * falls back to its input when that call throws IOException.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneNumberHelper {
    public static String extractCountryCode(String number) {
        if (number == null) {
            return null;
        }
        String phoneNumber = PhoneNumberHelper.stripNonDigits(number);
        // Alternatives are tried left to right, so the listed one- and two-digit codes win before
        // the three-digit fallback, and the tail needs at least four more digits. Example: "+55 11
        // 91234-5678" becomes "5511912345678" and yields "55". Fewer than five digits return null.
        Matcher matcher = Pattern.compile("^([17]|2[07]|3[0123469]|4[013456789]|5[12345678]|6[0123456]|8[1246]|9[0123458]|\\d{3})\\d*?(\\d{4,6})$").matcher(phoneNumber);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public static String stripNonDigits(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("\\D", "");
    }

    public static boolean isEquivalentNumber(String number, String nationalNumber, String fullNumber, String countryCode) {
        if (countryCode.equals("55")) {
            return PhoneNumberHelper.matchesAnyVariant(number, nationalNumber, fullNumber, countryCode, "9", 4);
        }
        if (countryCode.equals("54")) {
            return PhoneNumberHelper.matchesAnyVariant(number, nationalNumber, fullNumber, countryCode, "9", 2);
        }
        if (countryCode.equals("52")) {
            return PhoneNumberHelper.matchesAnyVariant(number, nationalNumber, fullNumber, countryCode, "1", 2);
        }
        if (countryCode.equals("237")) {
            return PhoneNumberHelper.matchesAnyVariant(number, nationalNumber, fullNumber, countryCode, "6", 3);
        }
        // Any country code other than these four is never treated as equivalent.
        return false;
    }

    private static boolean matchesAnyVariant(String number, String nationalNumber, String fullNumber, String countryCode, String insertion, int position) {
        String prefixedNumber = countryCode + nationalNumber;
        boolean bl = PhoneNumberHelper.matchesWithInsert(number, nationalNumber, prefixedNumber, insertion, position);
        boolean bl2 = PhoneNumberHelper.matchesWithInsert(fullNumber, nationalNumber, prefixedNumber, insertion, position);
        // Subtracting the code length moves the offset into numbers that lack the code. Every
        // listed code then gives 0, except 55, which gives 2.
        boolean bl3 = PhoneNumberHelper.matchesWithInsert(nationalNumber, number, fullNumber, insertion, position - countryCode.length());
        boolean bl4 = PhoneNumberHelper.matchesWithInsert(prefixedNumber, number, fullNumber, insertion, position);
        boolean bl5 = PhoneNumberHelper.matchesWithInsert(number, nationalNumber, prefixedNumber, insertion, position - countryCode.length());
        boolean bl6 = PhoneNumberHelper.matchesWithInsert(fullNumber, nationalNumber, prefixedNumber, insertion, position - countryCode.length());
        if (bl) return true;
        if (bl2) return true;
        if (bl3) return true;
        if (bl4) return true;
        if (bl5) return true;
        if (bl6) return true;
        return false;
    }

    // true if inserting the given digits at the position turns the number into one of the candidates
    private static boolean matchesWithInsert(String number, String candidate, String otherCandidate, String insertion, int position) {
        // A position past the end cannot be inserted, so it counts as no match. Example for 55:
        // "551187654321" with "9" at 4 becomes "5511987654321".
        if (number.length() >= position) {
            String withInsertion = new StringBuilder(number).insert(position, insertion).toString();
            if (withInsertion.equals(candidate)) {
                return true;
            }
            if (withInsertion.equals(otherCandidate)) {
                return true;
            }
        }
        return false;
    }

    public static String trimNumber(NumberTrimmer trimmer, String countryCode, String number) {
        // A non-numeric countryCode makes parseInt throw NumberFormatException here, outside the
        // try. On IOException the input number is returned, because the assignment never
        // completed.
        int code = Integer.parseInt(countryCode);
        try {
            number = trimmer.trim(code, number);
            return number;
        }
        catch (IOException iOException) {
            Log.e("phonenumberutils/trim/error", iOException);
        }
        return number;
    }
}
