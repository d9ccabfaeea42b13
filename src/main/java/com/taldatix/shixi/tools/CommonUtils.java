package com.taldatix.shixi.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.SXXXItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.ModuleDetailActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
		// 1.5 gives 15.5, truncated to 15, and 3dp at density 2.625 gives 8.375, truncated to 8.
		return (int) (dp * scale + 0.5f);
	}

	public static int getScreenWidth(WindowManager wm) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * Counts started days until the date. Past dates are clamped to zero before the +1, so any
	 * past or current date gives 1. A date 36 hours ahead gives 1.5, truncated to 1, plus 1, so 2.
	 */
	public static int daysUntil(Date questionnaire_end) {
		double delta = questionnaire_end.getTime() - System.currentTimeMillis();
		delta = delta < 0 ? 0 : delta;
		int days = (int) (delta / 1000 / 3600 / 24) + 1;

		return days;
	}

	/**
	 * Returns df when the object is null, the key is absent, or getInt cannot convert the value.
	 */
	public static int optInt(JSONObject jsonObject, String tag, int df) {
		int n = df;
		if (jsonObject != null && jsonObject.has(tag))
			try {
				n = jsonObject.getInt(tag);
			} catch (Exception e) {
			}
		return n;
	}

	/**
	 * Sums file lengths recursively. listFiles returns null for a non-directory or an unreadable
	 * directory, which counts as 0.
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) return 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size += getDirSize(files[i]);
			} else {
				size += files[i].length();
			}
		}
		return size;
	}

	/**
	 * Maps a type code to its InfoItem subclass; an unknown type returns null, and the article id
	 * is then not set.
	 */
	public static InfoItem createItem(String type, String articleId) {
		InfoItem item = null;
		if ("xjh".equals(type))
			item = new XJHItem("");
		else if ("xyzp".equals(type))
			item = new XYZPItem("");
		else if ("zph".equals(type))
			item = new ZPHItem("");
		else if ("sx".equals(type))
			item = new SXXXItem("");
		else if ("zpxx".equals(type))
			item = new ZPXXItem("");
		if (item != null)
			item.setArticleId(articleId);
		return item;
	}

	/**
	 * Same fallback as optInt, except that jsonObject must be non-null because has is called on it
	 * directly.
	 */
	public static Boolean optBoolean(JSONObject jsonObject, String tag, Boolean df) {
		Boolean b = df;
		if (jsonObject.has(tag))
			try {
				b = jsonObject.getBoolean(tag);
			} catch (Exception e) {
			}
		return b;
	}

	/**
	 * Returns an empty string if the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
		}

		catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * Joins all lines with their line breaks dropped, decoding with the platform default charset.
	 * An IOException stops reading and returns what was read so far; the input stream is closed in
	 * every case.
	 */
	public static String readStream(InputStream is) {

		StringBuilder sb = new StringBuilder("");
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try {
			String str = br.readLine();
			while (str != null) {
				sb.append(str);
				str = br.readLine();
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 32 uppercase hex characters of the MD5 of the string's default-charset bytes; if
	 * hashing fails, the input string is returned unchanged.
	 */
	public static String md5(String str) {
		try {
			char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			byte[] btInput = str.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(btInput);
			byte[] md_ret = md.digest();
			int len = md_ret.length;
			char chars[] = new char[len * 2];
			// 每个字节转换为两个十六进制字符
			for (int i = 0, pos = 0; i < len; i++) {
				byte byte0 = md_ret[i];
				// The byte is sign-extended to int before the shift, so the mask is needed. For
				// 0xAB (-85): 0xFFFFFFAB >>> 4 gives 0x0FFFFFFA, and & 0xf leaves A; the low
				// nibble gives B, so the pair is AB.
				chars[pos++] = hex[byte0 >>> 4 & 0xf];
				chars[pos++] = hex[byte0 & 0xf];
			}
			str = new String(chars);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Keys and values are joined without URL encoding, in the map's iteration order, and a null
	 * value is written as the text null. A null or empty map gives an empty string.
	 */
	public static String buildQuery(Map<String, String> params) {
		String str = "";
		if (params != null) {
			Set keys = params.keySet();
			Iterator i = keys.iterator();
			StringBuilder sb = new StringBuilder();
			while (i.hasNext()) {
				String key = (String) i.next();
				String value = (String) params.get(key);
				sb.append("&" + key + "=" + value);
			}
			// Drops the leading & that each pair was prefixed with, so &a=1&b=2 becomes a=1&b=2.
			if (sb.length() > 0)
				str = sb.toString().substring(1);
		}
		return str;
	}

	/**
	 * Returns df for a null object, a missing key, a value getString rejects, an empty string, or
	 * the literal text null, which org.json yields for JSON null values.
	 */
	public static String optString(JSONObject jsonObject, String tag, String df) {
		String s = df;
		if (jsonObject != null && jsonObject.has(tag)) {
			try {
				s = jsonObject.getString(tag);
			} catch (Exception e) {
				return df;
			}
			if (TextUtils.isEmpty(s))
				s = df;
			else if ("null".equals(s))
				s = df;
		}
		return s;
	}

	/**
	 * 打开咨询详情
	 * 
	 * @param item
	 *            传递的咨询实体
	 * @param context
	 */
	public static void openItemDetail(InfoItem item, Context context) {
		// The item travels through the ItemCache singleton, and the intent carries no extras; a
		// null item opens nothing.
		if (item != null) {
			Intent intent = new Intent(context, ItemDetailActivity.class);
			ItemCache.getInstance().setItem(item);
			context.startActivity(intent);
		}
	}

	/**
	 * Ignores a null context and any exception from creating or showing the toast.
	 */
	public static void showToast(String text, Context activity) {
		if (activity != null) {
			try {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	public static boolean isSameYear(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	/**
	 * 开启一个链接，判断是否是本站的链接，如果是，找到相应的infoitem。
	 * 
	 * @param link
	 */
	public static Object parseLink(String link) {
		String prefix = "jobapp://";
		Object result = null;
		try {
			URL url = new URL(null, link, new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return null;
				}// 确保只进行url提取和解析，不进行连接操作
			});

			String host = url.getHost();
			// Drops the leading slash. An empty path makes substring(1) throw, which the catch
			// turns into a null result.
			String path = url.getPath().substring(1);
			String articleId = null;
			// Site links are recognised by the host suffix. The mobile host carries the type in
			// its path, while other subdomains carry it in the host prefix.
			if (host.endsWith("jobapp.example")) {
				if ("m.jobapp.example".equals(host)) {
					// The path must split into exactly two parts on - or /. For example, xjh-123
					// gives type xjh and id 123; any other shape yields null for both.
					String[] payload = path.split("-|/");
					if (payload.length == 2) {
						host = payload[0];
						articleId = payload[1];
					} else {
						articleId = null;
						host = null;
					}
				} else {
					// The type comes from the subdomain's prefix. An unmatched subdomain sets host
					// to null, so no item is built.
					if (host.startsWith("xyzp")) {
						host = "xyzp";
					} else if (host.startsWith("sx")) {
						host = "sx";
					} else if (host.startsWith("xjh")) {
						host = "xjh";
					} else if (host.startsWith("zph")) {
						host = "zph";
					} else {
						host = null;
					}
					if (path.contains("-")) {
						// The id is the second piece after splitting on -, so detail-456 gives
						// 456; anything after a further - is dropped.
						articleId = path.split("-")[1];
					} else { // 取最后一段路径，去掉末尾5个字符
						// For example, list/789.html gives 789.
						articleId = path.substring(path.lastIndexOf("/") + 1, path.length() - 5);
					}
				}
			}

			else if (link.startsWith(prefix)) {
				if (path != null && path.length() > 0) {
					// path already lost its leading "/", e.g. jobapp://xjh/123 gives "123"
					articleId = path;
				}
			} else {
				articleId = null;
				host = null;
			}
			if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(host)) {
				result = createItem(host, articleId);
			} else {
				// A type without an id, or null, is returned as is.
				result = host;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only a null parse result falls back to the browser. A bare type string from parseLink is
	 * neither opened nor sent to the browser, and an empty link does nothing.
	 */
	public static void openLink(String link, Context context) {
		if (!TextUtils.isEmpty(link)) {
			Object result = parseLink(link);
			if (result == null) {
				openUrlInBrowser(link, context);
			} else if (result instanceof InfoItem) {
				InfoItem item = (InfoItem) result;
				CommonUtils.openItemDetail(item, context);
			}
		}
	}

	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = null;
		NetworkInfo info = null;
		if (context != null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				return (info.isAvailable());
			}
		}
		return false;
	}

	/**
	 * Keeps only the first two parts of a three-part dash code, so 1-2-3 becomes 1.2; codes with
	 * any other number of parts come back unchanged.
	 */
	public static String formatCode(String code) {
		String[] codes = code.split("-");
		if (codes.length == 3) {
			return codes[0] + "." + codes[1];
		}
		return code;
	}

	public static void startLoginActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("SHOWLOGIN", true);
			intent.putExtra("backvisible", true);
			context.startActivity(intent);
		}
	}

	/**
	 * There is no exception handling here, so a URL that no app can view raises
	 * ActivityNotFoundException to the caller.
	 */
	public static void openUrlInBrowser(String url, Context context) {// 以web的形式打开链接
		Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		it.setData(Uri.parse(url));
		context.startActivity(it);
	}

	/**
	 * Like readStream, this joins lines without separators. Any failure returns an empty string,
	 * and the stream is closed if it was opened.
	 */
	public static String readAssetText(String assetName, Context activity) {
		String str = "";
		InputStream is = null;
		try {
			is = activity.getAssets().open(assetName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder("");
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			str = sb.toString();
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return str;
	}

	public static void openModuleDetail(Context context) {
		if (context != null) {
			// Clears the RegistrationManager singleton before the module screen opens.
			RegistrationManager.getInstance().reset();
			Intent intent = new Intent(context, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 7);
			context.startActivity(intent);
		}
	}

	public static boolean isEmail(String email) {
		Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isPhone(String phone) {
		// Matches exactly 11 digits starting with 1.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public static boolean isNotNullString(String str) {
		// Treats the text null like an empty string, matching optString.
		return !TextUtils.isEmpty(str) && !"null".equals(str);
	};

	public static boolean isDigits(String str) {
		// The * also accepts an empty string as digits.
		String pattern = "[0-9]*";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Prepends a single style block that gives the listed selectors the same grey 13px text with a
	 * 22px line height.
	 */
	public static String wrapHtmlStyle(String html) {
		String head = "<style>";
		StringBuilder sb = new StringBuilder();
		sb.append(head).append("*{color:#666666;font-size:13px;line-height:22px}");
		sb.append(" p{color:#666666;font-size:13px;line-height:22px}");
		sb.append(" p*{color:#666666;font-size:13px;line-height:22px}");
		sb.append(" div{color:#666666;font-size:13px;line-height:22px}");
		sb.append(" li{color:#666666;font-size:13px;line-height:22px}");
		sb.append("</style>");
		return sb.toString() + html;
	}

	public static String stripBoldTags(String html) {
		// Removes only bare <b>, </b>, <font> and </font>, in any letter case; tags with
		// attributes, such as <font color=...>, stay.
		Pattern pattern = Pattern.compile("<[\\/]b>|<b>|<font>|<\\/font>", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		return matcher.replaceAll("");
	}

	public static boolean containsBoldTag(String html) {
		// Matching is case-insensitive and spans line breaks. The opening part accepts any tag
		// starting with b, so <br> followed later by </b> also counts.
		Pattern pattern = Pattern.compile("(?is)<b[^>]*?>.*?<\\/b>");
		Matcher matcher = pattern.matcher(html);
		return matcher.find();
	}

	/**
	 * Labels a yyyy-MM-dd date relative to today's local midnight: from 0 up to 24 hours ahead is
	 * today, 24 up to 48 hours is tomorrow, and anything else or an unparsable date gives an empty
	 * string. For example, tomorrow's date parses to midnight tomorrow, a delta of 86,400,000 ms,
	 * so it is labelled tomorrow.
	 */
	public static String dayLabel(String date) {
		String result = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = format.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long delta = d.getTime() - calendar.getTimeInMillis();
			// 2*24*3600*1000 is 172,800,000, which is within int range.
			if (delta >= 0 && delta < 2 * 24 * 3600 * 1000) {
				result = delta < 24 * 3600 * 1000 ? "(今天)" : "(明天)";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
