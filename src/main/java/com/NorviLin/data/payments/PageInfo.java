/*
 * Carries the paging cursor of a transaction list page through a Parcel. The cursor string is
 * written first and the next-page flag second, the order in which the creator reads them back.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a page of the server's transaction list ends: the cursor to ask the next page after, and
 * whether there is one.
 */
public final class PageInfo implements Parcelable {
    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            // The flag travels as an int, so any non-zero value reads as true.
            return new PageInfo(in.readString(), in.readInt() != 0);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    public final String afterCursor;
    public final boolean hasNextPage;

    public PageInfo(String afterCursor, boolean hasNextPage) {
        this.afterCursor = afterCursor;
        this.hasNextPage = hasNextPage;
    }

    @Override
    public String toString() {
        return "PageInfo{afterCursor=" + afterCursor + " hasNextPage=" + hasNextPage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(afterCursor);
        // True is written as 1 and false as 0, after the cursor, to match the read order in
        // CREATOR.
        out.writeInt(hasNextPage ? 1 : 0);
    }
}
