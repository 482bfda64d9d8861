package com.google.a.a.a.a.a;

/** Stands in for the shrunk desugar runtime helper (ThrowableExtension): a(t1, t2) adds t2 as suppressed by t1. */
public final class a_2 {
    public static void a(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
