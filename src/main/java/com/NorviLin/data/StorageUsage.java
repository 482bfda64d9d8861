package com.NorviLin.data;

/** A chat's usage as StorageUsageManager computes and reports it. */
public final class StorageUsage extends ChatMemoryModel {
}
