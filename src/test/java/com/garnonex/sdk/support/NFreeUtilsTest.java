/*
 * Exercises NFreeUtils under Robolectric with a real MainActivity, whose onCreate fills the static
 * NFreeSession that most utility calls read. StartApp runs before every test, so the session is
 * set again each time, even after NoSessionGivesNothing clears it. Two helpers support the checks:
 * one decrypts AES output with the key doubling as the IV, and one fakes the active network
 * through the ConnectivityManager shadow.
 */
package com.garnonex.sdk.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.garnonex.sdk.session.NFreeSession;
import com.sun.net.httpserver.HttpServer;
import com.welbemex.pongpung.MainActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NFreeUtilsTest {

	/**
	 * The Activity is built fresh for each test; the utilities reach it through NFreeSession
	 * rather than through this field.
	 */
	private Activity kActivity;

	@Before
	public void StartApp() {
		// setup() drives onCreate, which calls NFreeSession.Create, so the session-based calls
		// below have a Context.
		kActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Reverses AESEncrypt for checking: the same bytes serve as the AES key and the CBC IV, so
	 * this only matches output made with a 16-byte key that is also its IV.
	 */
	private static String Decrypt(String szCipherText, byte[] kKeyArray) throws Exception {
		Cipher kCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		kCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kKeyArray, "AES"), new IvParameterSpec(kKeyArray));
		return new String(kCipher.doFinal(Base64.decode(szCipherText, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * A negative type leaves no active network, which the shadow reports as null; any other type
	 * becomes a connected network of that type.
	 */
	private void SetNetwork(int nType) {
		ConnectivityManager kManager = (ConnectivityManager) kActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(kManager).setActiveNetworkInfo(nType < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void DigestsOfText() {
		// The expected values are lowercase hex digests of "abc", so the methods must hex-encode
		// with lowercase digits and no separators.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NFreeUtils.GetMD5("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", NFreeUtils.GetSHA256("abc"));
	}

	@Test
	public void AESEncryptsWithPasswordAndKey() throws Exception {
		// A password longer than 16 bytes keeps only its first 16 bytes as the key.
		assertEquals("long text", Decrypt(NFreeUtils.AESEncrypt("long text", "0123456789abcdefXYZ"), "0123456789abcdef".getBytes("UTF-8")));
		// A shorter password is right-padded with zero bytes to 16, so "pw" becomes p, w and
		// fourteen zeros.
		assertEquals("short", Decrypt(NFreeUtils.AESEncrypt("short", "pw"), new byte[] { 'p', 'w', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
		byte[] kKeyArray = "fedcba9876543210".getBytes("UTF-8");
		// The key overload uses the given key bytes as they are, and Decrypt shows that the IV is
		// taken from the key here too.
		assertEquals("keyed", Decrypt(NFreeUtils.AESEncrypt("keyed", new SecretKeySpec(kKeyArray, "AES")), kKeyArray));
	}

	@Test
	public void URLEncoding() {
		// Form-style encoding: a space becomes +, and reserved characters and the UTF-8 bytes of
		// the Hangul letter become uppercase %XX escapes.
		assertEquals("a+b%26c%3D%ED%95%9C", NFreeUtils.URLEncoding("a b&c=한", "UTF-8"));
		// An unknown charset name gives an empty string instead of an exception.
		assertEquals("", NFreeUtils.URLEncoding("a b", "no-such-encoding"));
	}

	@Test
	public void ToastInBothForms() {
		// The two-argument form shows the toast through the session Activity; the three-argument
		// form takes its Context explicitly.
		NFreeUtils.ShowToastMessage("from session", Toast.LENGTH_LONG);
		assertEquals("from session", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		NFreeUtils.ShowToastMessage(kActivity, "from activity", Toast.LENGTH_SHORT);
		assertEquals("from activity", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void ClipboardCopyAndRead() {
		NFreeUtils.CopyToClipBoard("copied text", "Copied");
		assertEquals("copied text", NFreeUtils.GetClipboardString());
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		// An empty toast text skips the toast entirely, so only the "Copied" toast is counted,
		// giving a shown count of 1.
		NFreeUtils.CopyToClipBoard("quiet", "");
		assertEquals("quiet", NFreeUtils.GetClipboardString());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void UUIDIsUpperHex() {
		String szUUID = NFreeUtils.GenerateUUID();
		// The result is 32 uppercase hex digits with no dashes, and two calls must differ.
		assertTrue(szUUID.matches("[0-9A-F]{32}"));
		assertNotEquals(szUUID, NFreeUtils.GenerateUUID());
	}

	@Test
	public void NetworkUsable() {
		SetNetwork(-1);
		assertFalse(NFreeUtils.IsNetworkUsable());
		SetNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(NFreeUtils.IsNetworkUsable());
		// After a switch from one connected type to another, the first call returns false and the
		// repeated call returns true.
		SetNetwork(ConnectivityManager.TYPE_MOBILE);
		assertFalse(NFreeUtils.IsNetworkUsable());
		assertTrue(NFreeUtils.IsNetworkUsable());
		SetNetwork(ConnectivityManager.TYPE_WIFI);
		assertFalse(NFreeUtils.IsNetworkUsable());
		assertTrue(NFreeUtils.IsNetworkUsable());
		SetNetwork(-1);
		assertFalse(NFreeUtils.IsNetworkUsable());
		// Coming from no network, mobile is usable on the first call, unlike the earlier switch
		// from Wi-Fi to mobile.
		SetNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(NFreeUtils.IsNetworkUsable());
	}

	@Test
	public void CountryAndLanguage() {
		// The shadow is set on the application context's manager, which is where the lookup must
		// find it for these assertions to hold.
		TelephonyManager kManager = (TelephonyManager) kActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(kManager).setNetworkCountryIso("kr");
		// The lowercase network ISO code comes back uppercased.
		assertEquals("KR", NFreeUtils.GetCountryCode());
		shadowOf(kManager).setNetworkCountryIso("");
		// With an empty network ISO code, the result falls back to the country of the resource
		// configuration's locale.
		assertEquals(kActivity.getResources().getConfiguration().locale.getCountry(), NFreeUtils.GetCountryCode());
		Locale kDefault = Locale.getDefault();
		// The default locale is process-wide, so the finally block restores it to keep other tests
		// unaffected.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("fr", NFreeUtils.GetLanguageCode());
		} finally {
			Locale.setDefault(kDefault);
		}
	}

	@Test
	public void URLFileSize() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back below through getAddress.
		HttpServer kServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		kServer.createContext("/file", kExchange -> {
			// Declaring 1234 bytes up front sets Content-Length to 1234, which GetURLFileSize must
			// report.
			kExchange.sendResponseHeaders(200, 1234);
			try (OutputStream kOut = kExchange.getResponseBody()) {
				kOut.write(new byte[1234]);
			}
		});
		kServer.start();
		try {
			assertEquals(1234, NFreeUtils.GetURLFileSize("http://127.0.0.1:" + kServer.getAddress().getPort() + "/file"));
			// A string that is not a URL yields 0 instead of throwing.
			assertEquals(0, NFreeUtils.GetURLFileSize("not a url"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			kServer.stop(0);
		}
	}

	@Test
	public void AppIdentity() {
		assertEquals("com.welbemex.pongpung", NFreeUtils.GetPackageName());
		// Both values come from the built test app's package data.
		assertEquals("1.0", NFreeUtils.GetVersionInfo());
	}

	@Test
	public void ResourceIDByName() {
		// The type and name are resolved against the session Context, and the returned ID must
		// point at the real app_name string.
		int nID = NFreeUtils.GetResourceID("string", "app_name");
		assertEquals("PongPung", kActivity.getString(nID));
		assertEquals(nID, NFreeUtils.GetResourceID(kActivity, "string", "app_name"));
		// An unknown name or a null type gives 0, the Resources value for not found.
		assertEquals(0, NFreeUtils.GetResourceID("string", "no_such_name"));
		assertEquals(0, NFreeUtils.GetResourceID(kActivity, null, "app_name"));
	}

	@Test
	public void APKAndKeyHash() throws Exception {
		// The mutable package info lets the test inject signatures that the package manager then
		// returns to GetMyKeyHash.
		PackageInfo kInfo = shadowOf(kActivity.getPackageManager()).getInternalMutablePackageInfo(kActivity.getPackageName());
		// The expected APK hash is computed independently as the SHA-1 of the whole APK file,
		// written as uppercase two-digit hex per byte.
		byte[] kAPK = Files.readAllBytes(Paths.get(kInfo.applicationInfo.sourceDir));
		StringBuilder szHex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(kAPK))
			szHex.append(String.format("%02X", b));
		assertEquals(szHex.toString(), NFreeUtils.GetAPKHash());

		// Arbitrary certificate bytes; only their SHA-1 matters for the comparison.
		byte[] kCert = { 0x30, 0x03, 0x02, 0x01, 0x07 };
		kInfo.signatures = new Signature[] { new Signature(kCert) };
		// The key hash is the SHA-1 of the first signature, Base64-encoded without line breaks.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(kCert), Base64.NO_WRAP), NFreeUtils.GetMyKeyHash());
	}

	@Test
	public void NoSessionGivesNothing() {
		// Clearing the static session here does not affect later tests, since StartApp re-creates
		// it.
		NFreeSession.Create(null);
		// Without a session, every call falls back to an empty value: empty strings, false and 0.
		assertEquals("", NFreeUtils.GetPackageName());
		assertEquals("", NFreeUtils.GetVersionInfo());
		assertFalse(NFreeUtils.IsNetworkUsable());
		assertEquals(0, NFreeUtils.GetResourceID("string", "app_name"));
	}
}
