/*
 * Stores a grid of byte cells addressed as (x, y), where y picks the row, and renders it as text.
 * Cells are set from an int (truncated to a byte) or from a boolean (stored as 1 or 0).
 */
package com.google.bitmatrix;

import java.lang.reflect.Array;

public final class ByteMatrix {
  
  public final byte[][] bits;
  public final int width;
  public final int height;

  public ByteMatrix(int width, int height) {
    final int[] dimensions = {height, width};
    // Array.newInstance with {height, width} builds a rectangular height-by-width array, so
    // bits[y] is one row of width bytes and get and set index rows first.
    bits = (byte[][]) Array.newInstance(byte.class, dimensions);
    this.width = width;
    this.height = height;
  }
  
  public final byte get(int x, int y) {
    return bits[y][x];
  }
  
  public final void set(int x, int y, int value) {
    bits[y][x] = (byte) value;
  }
  
  public final void set(int x, int y, boolean value) {
    bits[y][x] = (byte) (value ? 1 : 0);
  }
  
  @Override
  public final String toString() {
    // Each cell prints two characters and each row ends with a newline, so a 3x2 grid needs 14
    // characters.
    final StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);
    final int height = this.height;
    for (int y = 0; y < height; ++y) {
      final byte[] scanLine = bits[y];
      final int width = this.width;
      for (int x = 0; x < width; ++x) {
        switch (scanLine[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          // Any value other than 0 or 1 prints as two spaces, which keeps the columns aligned.
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
