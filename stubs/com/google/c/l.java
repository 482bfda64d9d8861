// Stand-in for protobuf-lite 3.0's IntArrayList (shrunk name l): the IntList behind repeated int and enum fields.
package com.google.c;

import java.util.ArrayList;
import java.util.List;

public final class l extends v<Integer> implements m.c {
    public static final l b = new l(new ArrayList<>());

    static {
        b.b();
    }

    l(List<Integer> list) {
        super(list);
    }

    @Override
    public int b(int index) {
        return get(index);
    }

    @Override
    public void c(int value) {
        add(value);
    }
}
