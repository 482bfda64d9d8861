/*
 * Declares an empty public class with no fields or methods.
 */
package com.gb.Pattern.lib;

public class info
{
}
