/*
 * Builds a static lookup table from locale tag strings to PluralRule objects and fills it with 78
 * fixed entries while the class initializes. Each entry constructs a new PluralRule from three int
 * arrays: two optional arrays of equal length and one array of 24 values. The table is the only
 * state. The field and the class have default visibility, so code in the same package reads the
 * map directly. No call order is needed beyond class loading, and the JVM finishes this static
 * block before any thread can use the class, so the first reader already sees all entries.
 */
package com.NorviLin.core.locale;

import android.support.v4.util.ArrayMap;
import com.NorviLin.core.locale.LocaleRules.PluralRule;

/**
 * Declared abstract with no constructors and no instance members, so it cannot be instantiated
 * directly and only serves as a holder for the static map.
 */
abstract class LocalePluralRules {
	// Rule data keyed by locale tag
	static ArrayMap<String, PluralRule> rulesByLocale;

	static {
		// The initial capacity of 78 equals the number of put calls below, so the map's backing
		// arrays are sized once and do not grow while the block runs. If the capacity is not
		// raised when an entry is added, the only cost is a resize. ArrayMap keeps its keys
		// ordered by hash code and finds them by binary search, so the alphabetical order of the
		// puts has no effect on lookup.
		rulesByLocale = new ArrayMap<>(78);
		// Every entry has the same shape. The first two arrays have matching lengths (here one
		// value each, 0 and 58), and the third has 24 values, written as fourteen on one line and
		// ten on the next. Keys match as exact, case-sensitive strings. Every key in this block is
		// distinct, so no put replaces an earlier value, although a repeated key would silently
		// overwrite one.
		rulesByLocale.put(
				"af",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		// Shows the two-element form of the first two arrays: position 0 holds 0 and 58, and
		// position 1 holds 12 and 63. In every entry the value 0 in the first array sits opposite
		// 58 in the second, and 12 sits opposite 63.
		rulesByLocale.put(
				"am",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63}, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		// Passes null for both of the first two arrays, as do bn, ccp, ee, el, fa, ms and zu. In
		// every entry these two arrays are either both null or both present, never one without the
		// other.
		rulesByLocale.put(
				"ar",
				new PluralRule(null, null, new int[] {
						61, 62, 62, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 54,
						54, 54, 54, 54, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"az",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						62, 62, 62, 62, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 53, 56, 56, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"bg",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 60, 60, 60,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		// The three arrays match those of ccp value for value, but each put allocates its own
		// arrays, so the two rules share no storage.
		rulesByLocale.put(
				"bn",
				new PluralRule(null, null, new int[] {
						61, 61, 61, 61, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 54, 54, 56, 56, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"bs",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"ca",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 54,
						54, 54, 54, 54, 54, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"ccp",
				new PluralRule(null, null, new int[] {
						61, 61, 61, 61, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 54, 54, 56, 56, 61, 61, 61, 61 }));
		// Only the single value 12 appears in the first array here, as in es and es-CO. The third
		// array uses just two distinct values, twelve of 59 followed by twelve of 53.
		rulesByLocale.put(
				"chr",
				new PluralRule(new int[] { 12 }, new int[] { 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 53, 53, 53, 53, 53, 53 }));
		// Holds the same three arrays as sk, again as separate array objects.
		rulesByLocale.put(
				"cs",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"cy",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		// Matches sv in all three arrays. de shares the same first two arrays but differs from the
		// fourteenth value on.
		rulesByLocale.put(
				"da",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"de",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 53, 54,
						54, 54, 54, 54, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"ee",
				new PluralRule(null, null, new int[] {
						61, 61, 61, 61, 59, 60, 60, 60, 60, 60, 60, 60, 53, 53,
						54, 54, 54, 54, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"el",
				new PluralRule(null, null, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 56, 56, 56, 61, 61, 61, 61 }));
		// Holds the same data as kk, ky, mn and sr. kn and te carry the same 24-value array but
		// only the single pair 0 and 58.
		rulesByLocale.put(
				"en",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		// Across the whole block, the 24-value arrays contain only values from 53 through 62.
		// Every first-array value is 0 or 12, and every second-array value is 58 or 63.
		rulesByLocale.put(
				"es",
				new PluralRule(new int[] { 12 }, new int[] { 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 56, 56,
						56, 56, 56, 56, 56, 56, 61, 61, 61, 61 }));
		// A lookup must use exactly this hyphenated tag to reach this entry. Nothing in this class
		// falls back from es-CO to es or back again. The third array differs from es only in its
		// first six values, which are 60 here instead of 59.
		rulesByLocale.put(
				"es-CO",
				new PluralRule(new int[] { 12 }, new int[] { 63 }, new int[] {
						60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 56, 56,
						56, 56, 56, 56, 56, 56, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"et",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 61 }));
		rulesByLocale.put(
				"eu",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						54, 54, 54, 54, 54, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"fa",
				new PluralRule(null, null, new int[] {
						62, 59, 59, 59, 60, 60, 60, 60, 60, 60, 60, 60, 53, 54,
						54, 54, 54, 54, 54, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"fi",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 61 }));
		rulesByLocale.put(
				"fil",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 56, 56, 61, 61, 61, 61, 61, 61 }));
		// Identical in all three arrays to ru and uk.
		rulesByLocale.put(
				"fr",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"gl",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 56,
						56, 56, 56, 56, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"gsw",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						54, 54, 54, 54, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"gu",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 56, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"he",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 62, 62, 62, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 54, 54, 56, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"hi",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 56, 61, 61, 61, 61 }));
		// Identical in all three arrays to bs and vi.
		rulesByLocale.put(
				"hr",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"hu",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 62, 62, 59, 59, 59, 60, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		// Identical in all three arrays to is, it and lt. nl reuses the same 24 values with only
		// the pair 0 and 58.
		rulesByLocale.put(
				"hy",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"id",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53, 53, 53,
						53, 56, 56, 56, 61, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"is",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"it",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"ja",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						62, 62, 62, 62, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 61, 61, 61, 61, 62 }));
		rulesByLocale.put(
				"ka",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"kk",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"km",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"kn",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"ko",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"ky",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"lo",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 56, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"lt",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"lv",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 61 }));
		rulesByLocale.put(
				"mk",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		// Holds one of the few 57 values in the table. The others appear only in mr, ta and th.
		rulesByLocale.put(
				"ml",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						54, 56, 56, 56, 57, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"mn",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"mr",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 56, 56, 57, 57, 57, 61, 61, 61 }));
		rulesByLocale.put(
				"ms",
				new PluralRule(null, null, new int[] {
						59, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 53, 53,
						56, 56, 56, 56, 56, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"my",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"nb",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"ne",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 54, 54, 54, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"nl",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"pa",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 56, 56, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"pl",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"pt",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 53, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"ro",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		// Same data as fr and uk. Changing one of these three entries leaves the other two
		// untouched, because none of their arrays are shared.
		rulesByLocale.put(
				"ru",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"si",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						62, 59, 59, 59, 59, 59, 60, 60, 60, 60, 60, 60, 53, 53,
						56, 56, 56, 56, 61, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"sk",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"sl",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"sq",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"sr",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"sv",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 60, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"sw",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 60, 60, 60, 60, 60, 53, 53,
						53, 53, 56, 56, 56, 61, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"ta",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 59, 59, 60, 60, 60, 60, 60, 60, 60, 53, 53,
						54, 54, 56, 56, 57, 57, 57, 61, 61, 61 }));
		rulesByLocale.put(
				"te",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"th",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 53, 54,
						54, 54, 56, 56, 57, 57, 57, 61, 61, 61 }));
		rulesByLocale.put(
				"tr",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 60, 53, 53,
						53, 53, 53, 53, 54, 56, 56, 61, 61, 61 }));
		rulesByLocale.put(
				"uk",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"ur",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 54, 54, 56, 56, 61, 61, 61, 61 }));
		rulesByLocale.put(
				"uz",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 61, 61, 59, 59, 59, 59, 59, 53, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 56, 61, 61 }));
		rulesByLocale.put(
				"vi",
				new PluralRule(new int[] { 0, 12 }, new int[] { 58, 63 }, new int[] {
						61, 61, 61, 61, 59, 59, 59, 59, 59, 59, 59, 59, 53, 53,
						53, 53, 53, 53, 56, 56, 56, 61, 61, 61 }));
		// Identical in all three arrays to zh, the next entry.
		rulesByLocale.put(
				"yue",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 60, 60, 60, 60, 53, 54,
						54, 54, 54, 54, 54, 56, 56, 56, 56, 56 }));
		rulesByLocale.put(
				"zh",
				new PluralRule(new int[] { 0 }, new int[] { 58 }, new int[] {
						61, 61, 61, 61, 61, 59, 59, 59, 60, 60, 60, 60, 53, 54,
						54, 54, 54, 54, 54, 56, 56, 56, 56, 56 }));
		// This is the 78th and last put, so the map ends exactly at its initial capacity. Any
		// entry added after this one makes the map grow unless the constructor argument is raised
		// to match.
		rulesByLocale.put(
				"zu",
				new PluralRule(null, null, new int[] {
						59, 59, 59, 59, 59, 59, 60, 60, 60, 60, 53, 53, 53, 56,
						56, 56, 56, 56, 56, 61, 61, 61, 61, 61 }));
	}
}
