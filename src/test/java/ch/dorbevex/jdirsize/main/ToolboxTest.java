/*
 * Checks how getSizeNormalized turns byte counts into text, with the default locale forced to US
 * around each test so the decimal separator is a dot.
 */
package ch.dorbevex.jdirsize.main;

import static ch.dorbevex.jdirsize.main.Toolbox.getSizeNormalized;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ToolboxTest {

	private Locale locale;

	@Before
	public void fixLocale() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void plainBytesBelowKForZeroAndFromTierFive() {
		assertEquals("0 bytes", getSizeNormalized(0));
		assertEquals("999 bytes", getSizeNormalized(999));
		// 5000000000000000 is 5 * 1000^5, one tier past TB, and comes back as plain bytes.
		assertEquals("5000000000000000 bytes", getSizeNormalized(5000000000000000L));
	}

	@Test
	public void eachPrefixWithSiK() {
		assertEquals("1.000kB", getSizeNormalized(1000));
		assertEquals("2.500MB", getSizeNormalized(2500000));
		assertEquals("3.000GB", getSizeNormalized(3000000000L));
		assertEquals("4.250TB", getSizeNormalized(4250000000000L));
	}

	@Test
	public void binaryK() {
		assertEquals("1023 bytes", getSizeNormalized(1023, 1024));
		// With k = 1024, 1536 / 1024 = 1.5 prints as 1.500kB and 1048576 = 1024^2 as 1.000MB.
		assertEquals("1.500kB", getSizeNormalized(1536, 1024));
		assertEquals("1.000MB", getSizeNormalized(1048576, 1024));
	}
}
