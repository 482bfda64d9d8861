/*
 * Value pair of the account's country code and national number, both kept as strings.
 */
package com.NorviLin;

/** The registered account: country code and the number within that country. */
public final class Me {
    public final String cc;
    public final String number;

    public Me(String cc, String number) {
        this.cc = cc;
        this.number = number;
    }
}
