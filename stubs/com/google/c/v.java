// Stand-in for protobuf-lite 3.0's ProtobufArrayList (shrunk name v): a list that a message freezes when it becomes immutable.
package com.google.c;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class v<E> extends AbstractList<E> implements m.e<E> {
    public static final v<Object> b = new v<>(new ArrayList<>());
    private final List<E> list;
    private boolean modifiable = true;

    static {
        b.b();
    }

    v(List<E> list) {
        this.list = list;
    }

    @Override
    public final boolean a() {
        return modifiable;
    }

    @Override
    public final void b() {
        modifiable = false;
    }

    private void checkModifiable() {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, E element) {
        checkModifiable();
        list.add(index, element);
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        checkModifiable();
        return list.set(index, element);
    }

    @Override
    public E remove(int index) {
        checkModifiable();
        modCount++;
        return list.remove(index);
    }
}
