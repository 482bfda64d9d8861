// Stand-in for protobuf-lite 3.0's MessageLiteOrBuilder (shrunk name s), the marker the generated *OrBuilder interfaces extend.
package com.google.c;

public interface s {
}
