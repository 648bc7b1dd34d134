/*
 * Checks three rules of EventComponent on a fresh instance per test: how the datapoint type is
 * normalised, how read-mode and type names map to codes with fallbacks, and how return-variable
 * lists are split.
 */
package com.telbetix.iotspi.knx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventComponentTest {

	private final EventComponent iComp = new EventComponent("K10");

	@Test
	public void dataTypeIsPaddedOrCutToThreeDigitsAndResetWhenBad() {
		// A short sub-number is padded to three digits, so "9.1" becomes "9.001" with main number
		// 9.
		iComp.setIDataType("9.1");
		assertEquals("9.001", iComp.getIDataType());
		assertEquals(9, iComp.getIMainNumber());
		// When the sub-number has more than three digits, only the last three stay: "9.1234" keeps
		// "234".
		iComp.setIDataType("9.1234");
		assertEquals("9.234", iComp.getIDataType());
		// A main part that is not a number resets the whole type to "0.000" and the main number to
		// 0.
		iComp.setIDataType("x.1");
		assertEquals("0.000", iComp.getIDataType());
		assertEquals(0, iComp.getIMainNumber());
		// The int form reads as main times 1000 plus sub: 2005 gives main 2 and sub 005.
		iComp.setIDataType(2005);
		assertEquals("2.005", iComp.getIDataType());
		assertEquals(2, iComp.getIMainNumber());
	}

	@Test
	public void namesMapToCodesWithFallbacks() {
		// Names match regardless of case, and decIWhenReadEvt gives the name back in upper case.
		iComp.setIWhenReadEvt("onchgdft");
		assertEquals(EventComponent.R_ONCHGDFT, iComp.getIWhenReadEvt());
		assertEquals("ONCHGDFT", EventComponent.decIWhenReadEvt(iComp.getIWhenReadEvt()));
		// An unknown name falls back to R_NEVER; the polling test spells that mode "ALLWAYS".
		iComp.setIWhenReadEvt("ALWAYS");
		assertEquals(EventComponent.R_NEVER, iComp.getIWhenReadEvt());
		iComp.setIType("out");
		assertEquals(EventComponent.OUT, iComp.getIType());
		// A null type falls back to CMD.
		iComp.setIType((String) null);
		assertEquals(EventComponent.CMD, iComp.getIType());
	}

	@Test
	public void retListsSplitOnSemicolons() {
		iComp.setRetVars("A;B;");
		assertArrayEquals(new String[] { "A", "B" }, iComp.getRetVars());
		// Null gives one empty string, not an empty array, while the trailing ";" above adds no
		// empty entry.
		iComp.setRetVars((String) null);
		assertArrayEquals(new String[] { "" }, iComp.getRetVars());
	}
}
