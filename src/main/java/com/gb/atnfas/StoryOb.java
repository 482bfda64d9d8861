/*
 * Holds one list row's data: a path and a date string.
 */
package com.gb.atnfas;

/**
 * One row of the status saver and fonts lists: the file path and its date text.
 */
public class StoryOb {
    public String path;
    public String date;
}
