// Stand-in for protobuf-lite 3.0's Internal (shrunk name m): EnumLite, EnumLiteMap, IntList, ListAdapter.Converter, ProtobufList.
package com.google.c;

import java.util.List;

public final class m {
    private m() {
    }

    /** EnumLite */
    public interface a_2 {
    }

    /** EnumLiteMap */
    public interface b_2<T extends a_2> {
    }

    /** IntList: b(int) getInt, c(int) addInt */
    public interface c extends e<Integer> {
        int b(int index);

        void c(int value);
    }

    /** ListAdapter */
    public interface d {
        /** Converter */
        interface a_2<F, T> {
            T a(F from);
        }
    }

    /** ProtobufList: a() isModifiable, b() makeImmutable */
    public interface e<E> extends List<E> {
        boolean a();

        void b();
    }
}
