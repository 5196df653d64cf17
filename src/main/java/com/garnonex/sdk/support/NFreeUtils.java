/*
 * Static helpers that look up resources, hash the app's signing certificate and APK, hash and
 * AES-encrypt strings, show toasts, use the clipboard, and report package, version, country,
 * language and network state. Most methods take their context from NFreeSession (GetActivity,
 * GetApplicationContext or GetContext). When no context is available they return an empty string,
 * 0 or false rather than throwing. The only shared state is mPrevNetType, which IsNetworkUsable
 * reads and rewrites on every call, so a switch between Wi-Fi and mobile is reported as unusable
 * once.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.garnonex.sdk.session.NFreeSession;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lint suppression covers the toUpperCase calls below, which run without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class NFreeUtils {

	/**
	 * Last connection kind seen by IsNetworkUsable, one of the CONNECTION_ values. It starts as
	 * not connected, so the first call that finds Wi-Fi or mobile returns true.
	 */
	private static int mPrevNetType = 0;
	private final static int CONNECTION_NOT_CONNECTED = 0;
	private final static int CONNECTION_WIFI = 1;
	private final static int CONNECTION_MOBILE = 2;

	/**
	 * 
	 * @param xType
	 *            declared as "anim", "attr", "bool", "color", "dimen", "drawable",
	 *            "id", "integer", "plurals", "string", "style", "styleable".
	 * @param szResourceName
	 * @return
	 */
	public static int GetResourceID(Context kContext, String xType, String szResourceName) {
		// Returns 0 when any argument is null, and getIdentifier also returns 0 for an unknown
		// name, so callers can treat 0 as not found in both cases.
		if(kContext != null && xType != null && szResourceName != null)
			return kContext.getResources().getIdentifier(
				szResourceName,
				xType,
				kContext.getPackageName());
		return 0;
	}

	/**
	 * 
	 * @param xType
	 *            declared as "anim", "attr", "bool", "color", "dimen", "drawable",
	 *            "id", "integer", "plurals", "string", "style", "styleable".
	 * @param szResourceName
	 * @return
	 */
	public static int GetResourceID(String xType, String szResourceName) {
		// Same lookup as the overload above, but against the application context held by
		// NFreeSession.
		Context kContext = NFreeSession.GetApplicationContext();
		if(kContext != null && xType != null && szResourceName != null)
			return kContext.getResources().getIdentifier(
				szResourceName,
				xType,
				kContext.getPackageName());
		return 0;
	}
	
	public static String GetMyKeyHash() {
		String strHash = "";

		Activity kActivity = NFreeSession.GetActivity();
		if (kActivity == null) {
			return strHash;
		}

		try {
			PackageInfo info = kActivity.getPackageManager().getPackageInfo(kActivity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// Only the first signing certificate is hashed, with "SHA" (SHA-1 in Java naming), and
			// the 20-byte digest is Base64-encoded. trim drops the newline that Base64.DEFAULT
			// appends. A missing package or algorithm leaves the empty string.
			if (0 < signatures.length) {
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				strHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				strHash = strHash.trim();
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		return strHash;
	}

	public static String GetAPKHash() {
		String szHash = "";

		Activity kActivity = NFreeSession.GetActivity();
		if (kActivity == null) {
			return szHash;
		}

		// Reads the installed APK at sourceDir in 2048-byte chunks into a SHA digest and returns
		// it as uppercase hex, 40 characters for a 20-byte digest. Any failure, including an I/O
		// error, yields the empty string.
		try {
			PackageInfo kPackageInfo = kActivity.getPackageManager().getPackageInfo(kActivity.getPackageName(),
					PackageManager.GET_META_DATA);

			String szAppPath = kPackageInfo.applicationInfo.sourceDir;

			FileInputStream fis = new FileInputStream(szAppPath);

			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.reset();

			byte[] buffer = new byte[2048];
			int numBytes = 0;
			try {
				while ((numBytes = fis.read(buffer)) != -1) {
					digest.update(buffer, 0, numBytes);
				}
			} finally {
				// finally closes the stream even when read throws; that exception then reaches the
				// outer catch.
				fis.close();
			}

			byte[] hash = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// & 0xff maps negative bytes into 0..255, and adding 0x100 forces three hex digits
				// so substring(1) keeps two with a leading zero. For example, 0x0A becomes 0x10A,
				// "10a", then "0a", and -1 becomes 0x1FF, "1ff", then "ff".
				hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
			}

			szHash = hexString.toString();
			szHash = szHash.toUpperCase();

		} catch (Exception e) {
			return szHash;
		}

		return szHash;
	}

	public static String GetVersionInfo() {
		String szVersion = "";

		Activity kActivity = NFreeSession.GetActivity();
		if (kActivity == null) {
			return szVersion;
		}

		try {

			PackageInfo kPackageInfo = kActivity.getPackageManager().getPackageInfo(kActivity.getPackageName(), 0);
			if (kPackageInfo != null) {
				// versionName is returned as stored and is not checked for null.
				szVersion = kPackageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return szVersion;
	}

	/**
	 * Encodes as UTF-8, falling back to the platform charset, and digests with MD5. Each of the 16
	 * bytes is written as two lowercase hex characters, giving 32 characters. If the digest step
	 * throws, null is returned.
	 */
	public static String GetMD5(String xText) {
		byte[] source;
		try {
			source = xText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			source = xText.getBytes();
		}
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
			// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
				// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// byte0 is sign-extended before the shift, so the & 0xf mask is what keeps only
				// the high nibble. For example, 0xA5 (-91) gives index 10 ('a'), then 5, producing
				// "a5".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
				// >>> 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Same conversion as GetMD5 over a 32-byte SHA-256 digest, yielding 64 lowercase hex
	 * characters, or null on failure.
	 */
	public static String GetSHA256(String xText) {
		byte[] source;
		try {
			source = xText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			source = xText.getBytes();
		}
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(source);
			byte tmp[] = md.digest(); // SHA-256 的计算结果是一个 256 位的长整数，
			// 用字节表示就是 32 个字节
			char str[] = new char[32 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
			// 所以表示成 16 进制需要 64 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 32; i++) { // 从第一个字节开始，对 SHA-256 的每一个字节
				// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
				// >>> 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The key is the UTF-8 password truncated or zero-padded to 16 bytes, so this is always
	 * AES-128, and passwords sharing their first 16 bytes give the same key. For example, "abc"
	 * becomes 61 62 63 followed by 13 zero bytes. The same bytes are also passed as the CBC IV, so
	 * equal text and password always produce equal output. Any exception yields the empty string.
	 */
	public static String AESEncrypt(String xText, String xPwd) {
		try {
			Cipher kCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] kKeyArray = new byte[16];
			byte[] kPwdArray = xPwd.getBytes("UTF-8");
			int nCopyLength = kPwdArray.length;
			if (nCopyLength > kKeyArray.length)
				nCopyLength = kKeyArray.length;

			System.arraycopy(kPwdArray, 0, kKeyArray, 0, nCopyLength);

			SecretKeySpec skeySpec = new SecretKeySpec(kKeyArray, "AES");
			IvParameterSpec iv = new IvParameterSpec(kKeyArray);

			// ENCRYPT
			kCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and callers
			// receive this untrimmed.
			return Base64.encodeToString(kCipher.doFinal(xText.getBytes("UTF-8")), Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same scheme as the password overload, but the key material comes from xKey.getEncoded(), cut
	 * to its first 16 bytes or zero-padded. A 32-byte key therefore still encrypts as AES-128
	 * using only its first half.
	 */
	public static String AESEncrypt(String xText, Key xKey) {
		try {
			Cipher kCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] kKeyArray = new byte[16];
			byte[] kPwdArray = xKey.getEncoded();
			int nCopyLength = kPwdArray.length;
			if (nCopyLength > kKeyArray.length)
				nCopyLength = kKeyArray.length;

			System.arraycopy(kPwdArray, 0, kKeyArray, 0, nCopyLength);

			SecretKeySpec skeySpec = new SecretKeySpec(kKeyArray, "AES");
			IvParameterSpec iv = new IvParameterSpec(kKeyArray);

			// ENCRYPT
			kCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			return Base64.encodeToString(kCipher.doFinal(xText.getBytes("UTF-8")), Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the empty string when xEncoding is not a supported charset name.
	 */
	public static String URLEncoding(String xText, String xEncoding) {
		try {
			return URLEncoder.encode(xText, xEncoding);
		} catch (UnsupportedEncodingException e) {
		}

		return "";
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; it does nothing when there is no
	 * current activity.
	 */
	public static void ShowToastMessage(String xMessage, int nDuration) {
		Activity kActivity = NFreeSession.GetActivity();
		if (kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(NFreeSession.GetApplicationContext(), xMessage, nDuration);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Variant for a caller-supplied activity; the toast is built from that activity's application
	 * context.
	 */
	public static void ShowToastMessage(Activity kActivity, String xMessage, int nDuration) {
		if (kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(kActivity.getApplicationContext(), xMessage, nDuration);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Acts only when a current activity exists, and both the clipboard write and the optional
	 * toast run on the UI thread. xMessage must not be null, because its length is read inside the
	 * runnable; an empty message skips the toast.
	 */
	public static void CopyToClipBoard(String xText, String xMessage) {
		// 현재Activity를 가져온다. 이 코드는 Context가 필요한경우(Application Context) 대부분 사용가능하다.
		final Activity kActivity = NFreeSession.GetActivity();
		if (kActivity != null) {
			kActivity.runOnUiThread(new Runnable() {
				public void run() {
					ClipboardManager kManager = (ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (kManager != null) {
						// 클립보드에 넣을 데이터를 생성한다.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) kActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(xText);
						} else {
							ClipboardManager clipboard = (ClipboardManager) kActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// "text" is just the clip's description label; the copied value is
							// xText.
							ClipData clip = ClipData.newPlainText("text", xText);
							clipboard.setPrimaryClip(clip);
						}

						if (0 < xMessage.length()) {
							Toast toast = Toast.makeText(kActivity, xMessage, Toast.LENGTH_SHORT);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public static String GetClipboardString() {
		String szData = "";

		// Unlike CopyToClipBoard, this reads on the calling thread. It returns the empty string
		// when there is no activity or the clip has no text.
		Activity kActivity = NFreeSession.GetActivity();
		if (kActivity == null) {
			return szData;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) kActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.getText() != null) {
				szData = clipboard.getText().toString();
			}
		} else {
			ClipboardManager clipboard = (ClipboardManager) kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData kData = clipboard.getPrimaryClip();

			// a clip item holding a URI or intent has no text
			if (kData != null && kData.getItemAt(0).getText() != null) {
				szData = kData.getItemAt(0).getText().toString();
			}
		}

		return szData;
	}

	public static String GetPackageName() {
		String szPackageName = "";
		// Checks session creation before reading the application context, so an uncreated session
		// yields the empty string.
		if (NFreeSession.IsCreated() == false) {
			return szPackageName;
		}

		Context kContext = NFreeSession.GetApplicationContext();
		szPackageName = kContext.getPackageName();

		return szPackageName;

	}

	/**
	 * A random version-4 UUID with hyphens removed and its hex uppercased, giving 32 characters.
	 */
	public static String GenerateUUID() {
		UUID uid = UUID.randomUUID();

		return uid.toString().replaceAll("-", "").toUpperCase();
	}

	public static void QuitApp() {
		// Terminates the whole process with status 0 rather than finishing an activity.
		System.exit(0);
	}

	/**
	 * Returns true only when the active network is Wi-Fi or mobile and the previous call saw the
	 * same type or no connection. A change between the two returns false once but records the new
	 * type. For example, WIFI then MOBILE gives false, then MOBILE again gives true. Any other
	 * network type, or no active network, resets the state to not connected.
	 */
	public static boolean IsNetworkUsable() {
		if (NFreeSession.IsCreated() == false) {
			return false;
		}

		ConnectivityManager kManager = (ConnectivityManager) NFreeSession.GetContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo kActiveNetwork = kManager.getActiveNetworkInfo();

		if (kActiveNetwork != null) {
			// The old value is copied first because both branches overwrite mPrevNetType even when
			// they return false.
			final int nPrevNetType = mPrevNetType;

			if (kActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				mPrevNetType = CONNECTION_WIFI;
				if (nPrevNetType != CONNECTION_WIFI) {
					if (nPrevNetType != CONNECTION_NOT_CONNECTED) {
						return false;
					}
				}
				return true;
			} else if (kActiveNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				mPrevNetType = CONNECTION_MOBILE;
				if (nPrevNetType != CONNECTION_MOBILE) {
					if (nPrevNetType != CONNECTION_NOT_CONNECTED) {
						return false;
					}
				}

				return true;
			}
		}

		mPrevNetType = CONNECTION_NOT_CONNECTED;

		return false;
	}

	public static String GetCountryCode() {
		String szCountry = "";

		// The telephony network country is preferred. When it is empty, the configured locale's
		// country is used, and the default locale only when there is no application context.
		TelephonyManager kManager = (TelephonyManager) NFreeSession.GetApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		if (kManager != null) {
			szCountry = kManager.getNetworkCountryIso().toUpperCase();
		}

        if(szCountry == null || szCountry.length() <= 0)
        {
        	if(NFreeSession.GetApplicationContext() != null)
        	{
	            Locale kLocale = NFreeSession.GetApplicationContext().getResources().getConfiguration().locale;
	            szCountry = kLocale.getCountry();
        	}
        	else
        	{
	            szCountry = Locale.getDefault().getCountry();
        	}
        }

		return szCountry;
	}
	
	public static String GetLanguageCode(){
		// Language of the default locale, independent of the country fallback above.
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * http로 다운로드 받은 해당 파일의 데이터사이즈를 계산하고 그 결과값을 반환하는 함수
	 * @param szURL
	 * @return
	 *  데이터 사이즈 반환 datasize / 1024 / 1024 해당 파일의 크기 출력
	 */
	public static int GetURLFileSize(String szURL)
	{
		// Connects only to read the declared Content-Length in bytes. The result is -1 when the
		// server sends none or the size exceeds Integer.MAX_VALUE, and 0 when the URL is malformed
		// or the connection fails.
		int nFilesize =0;
		URL url;
		URLConnection urlConn;
		try {
			url = new URL(szURL);
			if(url != null)
			{
				urlConn = url.openConnection();
				if(urlConn !=  null)
				{
					urlConn.connect();
					nFilesize = urlConn.getContentLength();
					// Only HTTP connections are disconnected; connections for other schemes are
					// left as opened.
					if (urlConn instanceof HttpURLConnection)
						((HttpURLConnection) urlConn).disconnect();
				}
			}
		} catch (Exception e) {
		}
		return nFilesize;
	}
}
