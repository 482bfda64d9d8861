// Stand-in for protobuf-lite 3.0's Parser (shrunk name b_2); the wire reading is protobuf-javalite's CodedInputStream.
package com.google.c;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

public abstract class b_2<T> {
    /** parsePartialFrom */
    abstract T a(f input, i registry) throws n;

    /**
     * Skips protobuf's required-field check, so a message missing required fields parses without
     * error.
     */
    public final T parseFrom(byte[] data) throws n {
        f input = new f(CodedInputStream.newInstance(data));
        T message = a(input, null);
        try {
            input.in.checkLastTagWas(0);
        } catch (InvalidProtocolBufferException e) {
            n exception = new n(e.getMessage());
            exception.unfinishedMessage = (s) message;
            throw exception;
        }
        return message;
    }
}
