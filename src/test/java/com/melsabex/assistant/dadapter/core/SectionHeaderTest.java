/*
 * Checks that a SectionHeader with no name set still works as a hash-set key: it is added, looked
 * up after a short pause, and is equal to itself.
 */
package com.melsabex.assistant.dadapter.core;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SectionHeaderTest {

	/** A header without a name stays findable in a hash set, later as well. */
	@Test
	public void unnamedHeaderIsFoundInAHashSet() throws Exception {
		SectionHeader header = new SectionHeader();
		Set<SectionHeader> set = new HashSet<SectionHeader>();
		set.add(header);
		// The pause puts the lookup a few milliseconds after the insert.
		Thread.sleep(5);
		assertTrue(set.contains(header));
		assertTrue(header.equals(header));
	}
}
