/*
 * Holds one static flag that the lock screens share.
 */
package com.gb.atnfas;

/**
 * Start state shared with the lock screens: newTaskOnBack is set when a lock screen opened a fresh
 * task, so its back press must rebuild the home screen's task instead of just closing.
 */
public final class MainActivity2 {
    public static boolean newTaskOnBack;

    private MainActivity2() {
    }
}
