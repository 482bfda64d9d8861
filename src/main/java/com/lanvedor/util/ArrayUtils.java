package com.lanvedor.util;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ArrayUtils
{
    public static float[] ensureFloatCapacity(float[] currarray, int size)
    {
        // Returns the same array when it is already large enough, so callers must use the returned
        // reference.
        if (currarray.length >= size)
        {
            return currarray;
        }

        // The new array is exactly size long with no spare room, so each growth copies again.
        float[] temp = new float[size + 0 /* HEADROOM */ ];
        System.arraycopy(currarray, 0, temp, 0, currarray.length);
        return temp;
    }

    /**
     * Copies the elements of a collection into the given array.
     * A new array of the same component type is created if the given one is too small.
     * @param collection the elements to copy.
     * @param array the array to copy the elements into.
     * @return the array holding the elements of the collection.
     */
    public static <T> T[] toArray2(Collection<T> collection, T[] array)
    {
        // Lists use their own toArray, which fills the given array if it fits.
        if (collection instanceof List<?>)
        {
            List<T> list = (List<T>)collection;
            return list.toArray(array);
        }

        T[] result;
        // When the given array is larger than the collection, slots after the last element keep
        // their old contents.
        if (array.length >= collection.size())
        {
            result = array;
        }
        else
        {
            // Creating the array from the component type keeps the runtime type, so a String[]
            // argument yields a String[].
            @SuppressWarnings("unchecked")
            T[] temp = (T[]) Array.newInstance(array.getClass().getComponentType(), collection.size());
            result = temp;
        }

        int i = 0;
        for (T element : collection)
        {
            result[i++] = element;
        }

        return result;
    }

    public static byte[][] getByteArrays(Bundle args, String key)
    {
        // A null bundle gives null, and a missing key gives null through toByteArrays.
        return args == null ? null : ArrayUtils.toByteArrays((Object[]) args.getSerializable(key));
    }

    public static byte[][] toByteArrays(Object[] objectArray)
    {
        if (objectArray == null)
        {
            return null;
        }

        byte[][] byteArrays = new byte[objectArray.length][];
        for (int i = 0; i < objectArray.length; i++)
        {
            // Each element must be a byte[] or null; any other type throws ClassCastException.
            byteArrays[i] = (byte[]) objectArray[i];
        }

        return byteArrays;
    }

}
