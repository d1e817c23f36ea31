/*
 * Checks that ICGlobal instances from ICGlobalFactory resolve message keys, fill positional and
 * embedded arguments, format dates, numbers and temperatures by locale, and write JavaScript
 * bundles into a web root. The web root and context path come from java.lang.reflect.Proxy objects
 * built by request, each answering only the method names the code under test calls and returning
 * null for every other method. Each test fetches its instances by locale string, and one test also
 * builds an ICGlobal directly to show that key lookup works the same way without the factory.
 */
package com.elnotra.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ICGlobalTest {

	/**
	 * Date(0) is midnight on 1 Jan 1970 only in UTC, so passing this zone keeps the date
	 * assertions independent of the machine's default zone.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A request whose servlet context lives in dir and is served under /ctx. */
	private static HttpServletRequest request(File dir) {
		// getRealPath returns dir for any argument, so every relative path the code asks for
		// resolves inside the temporary webapp folder.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ICGlobalTest.class.getClassLoader(),
				new Class<?>[] {ServletContext.class}, (p, m, a) -> m.getName().equals("getRealPath") ? dir.getPath() : null);
		HttpSession session = (HttpSession) Proxy.newProxyInstance(ICGlobalTest.class.getClassLoader(),
				new Class<?>[] {HttpSession.class}, (p, m, a) -> m.getName().equals("getServletContext") ? context : null);
		// The "/ctx" returned here is the prefix expected in the script tag's src below.
		return (HttpServletRequest) Proxy.newProxyInstance(ICGlobalTest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getSession") ? session
						: m.getName().equals("getContextPath") ? "/ctx" : null);
	}

	@Test
	public void localizesStringsDatesNumbersTemperaturesAndWritesJsBundles() throws Exception {
		ICGlobal en = ICGlobalFactory.getInstance("en_US");
		assertEquals("On time must be between 0 and 86400000.",
				en.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", "On time", "0", "86400000"));
		// Both ends arrive as one comma-separated argument, and the expected text shows them split
		// around " - ".
		assertEquals("9:00 AM - 5:00 PM", en.string("STR.DATE_TO_DATE.RANGE", "9:00 AM,5:00 PM"));
		assertEquals("Thursday, Jan 1, 1970", en.fullDate(new Date(0), UTC));
		// 54300000 ms is 15 h 5 min after the epoch, which is 3:05 PM on 1 Jan in UTC, shown in
		// the short form "1/1 3:05p".
		assertEquals("1/1 3:05p", en.miniDateMiniTime(new Date(54300000), UTC));
		// 21.5 × 9/5 + 32 = 70.7, so the flags mark the input as Celsius and ask for Fahrenheit
		// output.
		assertEquals("70.7\u00B0", en.temperatureNotation(21.5, ICGlobal.IS_CELSIUS, ICGlobal.TO_FAHRENHEIT));
		assertEquals("21\u00B0C", en.temperatureExtendedNotation(21, true));
		// The German locale groups thousands with "." and uses "," as the decimal mark.
		assertEquals("1.234,5", ICGlobalFactory.getInstance("de_DE").number(1234.5));

		File root = tmp.newFolder("webapp");
		String tags = en.addJSProperties(request(root), "js-general", "en_US");
		// The src path is joined with File.separator, so this expected string follows the
		// platform's separator.
		assertEquals("\n<script type=\"text/javascript\" src=\"/ctx" + File.separator + "icjs" + File.separator
				+ "js-general_en_US.js\"></script>", tags);
		String js = new String(Files.readAllBytes(new File(root, "icjs/js-general_en_US.js").toPath()), StandardCharsets.UTF_8);
		// The bundle creates icg only when it is undefined, so several bundles on one page add to
		// the same object.
		assertTrue(js, js.startsWith("if(icg===undefined){var icg=new Array();icg.string=function(is,ip)"));
		assertTrue(js, js.contains("icg['STR.JS.OK']=\"OK\";"));
		// After digest the first call also writes every bundle of the web app.
		assertEquals(17, new File(root, "icjs").list((d, n) -> new File(d, n).length() > 5).length);
	}

	@Test
	public void customizableOverridesCommonsAndOtherLocalesFallBackToTheDefaultBundles() {
		ICGlobal en = ICGlobalFactory.getInstance("en_US");
		assertEquals("iHub", en.string("STR.GATEWAY"));
		assertEquals("Sensors", en.string("STR.SENSORS"));
		ICGlobal fr = ICGlobalFactory.getInstance("fr_FR");
		assertEquals("Sensors", fr.string("STR.SENSORS"));
		// fr_FR falls back to the English text for STR.SENSORS but still formats the number in
		// French, with "70,7".
		assertEquals("70,7\u00B0", fr.temperatureNotation(21.5, ICGlobal.IS_CELSIUS, ICGlobal.TO_FAHRENHEIT));
		// Locale strings that differ only in case give equal instances.
		assertEquals(ICGlobalFactory.getInstance("fr_FR"), ICGlobalFactory.getInstance("fr_fr"));
	}

	@Test
	public void missingKeysEmbeddedKeysAndUnfilledArguments() {
		ICGlobal en = ICGlobalFactory.getInstance("en_US");
		// A key with no text comes back unchanged.
		assertEquals("STR.NO.SUCH.KEY", en.string("STR.NO.SUCH.KEY"));
		// When the key is missing, the third argument is used as the pattern: {STR.SENSORS} is
		// replaced by that key's text and {0} by the first argument.
		assertEquals("No Sensors for x", en.string("STR.NO.SUCH.KEY", new Object[] {"x"}, "No {STR.SENSORS} for {0}"));
		// A null key gives an empty string, not an exception.
		assertEquals("", en.string(null));
		assertEquals("The version is not specified.", en.string("STR.ERRORCODES.5.121-VERSION_NOT_SPECIFIED"));
		// The trailing space in the text is kept.
		assertEquals("Today at ", en.string("STR.TODAY.AT"));
		assertEquals("Name may only hold letters, numbers, spaces and . - ' characters.",
				en.string("STR.VALID_NAME_REQUIREMENTS", "Name"));
		// A plain instance (no digest) resolves the same way through the bundle chain.
		ICGlobal plain = new ICGlobal("", "en_US");
		// Without the factory, this instance still resolves STR.GATEWAY to the same "iHub" as
		// en_US from the factory.
		assertEquals("iHub", plain.string("STR.GATEWAY"));
		assertEquals("STR.NO.SUCH.KEY", plain.string("STR.NO.SUCH.KEY"));
	}
}
