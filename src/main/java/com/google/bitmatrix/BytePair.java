/*
 * Holds two byte arrays; the constructor stores ecc as values and data as keys.
 */
package com.google.bitmatrix;

final class BytePair {
  final byte[] values;
  final byte[] keys;

  BytePair(byte[] ecc, byte[] data) {
    this.values = ecc;
    this.keys = data;
  }

}
