// Stand-in for protobuf-lite 3.0's InvalidProtocolBufferException (shrunk name n); protobuf-javalite's own parse errors are turned into it.
package com.google.c;

import java.io.IOException;

public class n extends IOException {
    public s unfinishedMessage;

    public n(String message) {
        super(message);
    }
}
