/*
 * Mutable holder for three public string fields, all initially null.
 */
package com.NorviLin.protocol;

public final class StringHolder {
    public String first;
    public String second;
    public String third;
}
