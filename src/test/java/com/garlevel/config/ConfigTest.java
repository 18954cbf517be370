/*
 * Tests how AppConfig loads the bundled configuration files, and the parsing and copying helpers
 * it relies on. The state under test lives in statics that outlive a single test, so every test
 * begins from reset.
 */
package com.garlevel.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/** Clears what earlier tests in this JVM left in AppConfig and ConfigParser. */
	public static void reset() {
		AppConfig.getInstance().setSettings(null);
		AppConfig.getInstance().setBuffers(null);
		AppConfig.getInstance().setProfile(null);
		// Each constructor form parses a bare root element that holds none of the tags it looks
		// for.
		new ConfigParser(xml("<a/>"));
		new ConfigParser(xml("<a/>"), "logo");
		new ConfigParser(xml("<a/>"), "ud", "up");
	}

	static ByteArrayInputStream xml(String text) {
		// Uses the platform default charset; every string passed in here is ASCII.
		return new ByteArrayInputStream(text.getBytes());
	}

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void freshInstallLoadsTheBundledFiles() {
		assertTrue(AppConfig.initialize(RuntimeEnvironment.getApplication()));
		Settings s = AppConfig.getInstance().getSettings();
		// These are the values expected from the bundled settings file.
		assertEquals("http 127.0.0.1 8080 /omniapp/ 30",
				s.getProtocol() + " " + s.getHost() + " " + s.getPort() + " " + s.getPath() + " " + s.getTimeout());
		TextBuffers b = AppConfig.getInstance().getBuffers();
		assertEquals("logo_landscape.png logo_portrait.png", b.getLandscapeBuffer() + " " + b.getPortraitBuffer());
		assertTrue(AppConfig.loadUserData());
		// A fresh install has an empty user name, not null.
		assertEquals("", AppConfig.getInstance().getProfile().getUserName());
	}

	@Test
	public void logoNameInSeveralChunksIsJoined() {
		// The entities split each name into several text runs, which the parser must join and
		// unescape.
		TextBuffers b = new ConfigParser(xml("<iBPSMobileLogo><LogoConfig><LandscapeMode>a&amp;b.png</LandscapeMode>"
				+ "<PortraitMode>c&lt;d.png</PortraitMode></LogoConfig></iBPSMobileLogo>"), "logo").getBuffers();
		assertEquals("a&b.png c<d.png", b.getLandscapeBuffer() + " " + b.getPortraitBuffer());
	}

	@Test
	public void assetCopyKeepsNonAsciiText() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Non-ASCII characters and a CRLF ending must come through byte for byte.
		byte[] text = "<LandscapeMode>logo_\u00e9\u4e2d.png</LandscapeMode>\r\n".getBytes(StandardCharsets.UTF_8);
		assertTrue(FileHelper.writeAssetToFile(new ByteArrayInputStream(text), dir.getPath(), "logo.xml"));
		assertArrayEquals(text, Files.readAllBytes(new File(dir, "logo.xml").toPath()));
	}
}
