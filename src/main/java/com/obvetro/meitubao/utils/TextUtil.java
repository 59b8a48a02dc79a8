/*
 * Text helpers for phone numbers, sort letters, locales, URLs and JSON. Phone input is grouped
 * with dashes by formatPhoneNumber, reduced to digits by extractDigits or removeSpacesAndDashes,
 * and computeCursorPosition keeps the EditText cursor after the same digit once the text is
 * reformatted. getSortLetter picks an index letter with matchesRegex and toPinyin.
 */
package com.obvetro.meitubao.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONObject;

public class TextUtil {
	public final static String SYN_PERMIT_ACTION = TextUtil.class.getName() + ".SYN_PERMIT";
	public final static String SYN_PKGMNG_ACTION = TextUtil.class.getName() + ".SYN_PKGMNG";
	public final static String SYN_ISOVER_ACTION = TextUtil.class.getName() + ".SYN_ISOVER";
	public final static String SYN_UPDATE_ACTION = TextUtil.class.getName() + ".SYN_UPDATE";
	public final static String SYN_JSON_ACTION = TextUtil.class.getName() + ".SYN_JSON";
	public final static String SYN_CREATE_ACTION = TextUtil.class.getName() + ".SYN_CREATE";
	public final static String SYN_INIT_FOLD_ACTION = TextUtil.class.getName() + ".SYN_INIT_FOLD";
	public final static String SYN_FORBID_RE_CREATE_ACTION = TextUtil.class.getName() + ".SYN_FORBID_RE_CREATE";
	public final static String SYN_SAFE_TAKE_ACTION = TextUtil.class.getName() + ".SYN_SAFE_TAKE";
	public final static String SYN_WRITE_INTO_HANDLEPATH_ACTION = TextUtil.class.getName() + ".SYN_WRITE_INTO_HANDLEPATH";
	public final static String SYN_DOWNLOAD_ACTION = TextUtil.class.getName() + ".SYN_DOWNLOAD";
	public final static String SYN_INTO_CAMERA_ACTION = TextUtil.class.getName() + ".SYN_INTO_CAMERA";
	public final static String SYN_PLAY_ACTION = TextUtil.class.getName() + ".SYN_PLAY";

	public final static String[] AD_PLATFORMS = { "gdt", "toutiao" };

	/**
	 * For code "86" the grouping is 3-4-rest: "13812345678" gives "138-1234-5678", 7 digits give
	 * "138-1234-", "13812" gives "138-12", 3 digits give "138-", and fewer come back unchanged.
	 * Other codes use groups of three each followed by a dash, then the remainder: "1234567" gives
	 * "123-456-7", while "123456" keeps its trailing dash as "123-456-".
	 */
	public static String formatPhoneNumber(String phone, String countryCode) {
		boolean isChinaCode = countryCode.equals("86"); // CN
		String formatStr = "";
		if (isChinaCode) {
			if (phone.length() >= 8) {
				formatStr = phone.substring(0, 3);
				formatStr = formatStr + "-" + phone.substring(3, 7);
				formatStr = formatStr + "-" + phone.substring(7, phone.length());
			} else if (phone.length() >= 7) {
				formatStr = phone.substring(0, 3);
				formatStr = formatStr + "-" + phone.substring(3, 7);
				formatStr = formatStr + "-";
			} else if (phone.length() >= 4) {
				formatStr = phone.substring(0, 3);
				formatStr = formatStr + "-" + phone.substring(3, phone.length());
			} else if (phone.length() >= 3) {
				formatStr = phone.substring(0, 3);
				formatStr = formatStr + "-";
			} else {
				return phone;
			}

			return formatStr;
		} else {
			int count = phone.length() / 3;
			for (int i = 0; i < count; i++) {
				formatStr = formatStr + phone.substring(i * 3, 3 + i * 3) + "-";
			}

			int remainder = phone.length() % 3;
			if (remainder != 0) {
				formatStr = formatStr + phone.substring(phone.length() - remainder, phone.length());
			} else {
				formatStr = formatStr.substring(0, formatStr.length());
			}

			return formatStr;
		}
	}

	/**
	 * Returns the first toneless reading, so a character with several readings yields only one;
	 * the result is null when the library has no reading.
	 */
	public static String toPinyin(char inputChar) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String[] result = null;
		try {
			result = PinyinHelper.toHanyuPinyinStringArray(inputChar, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (result == null) {
			return null;
		} else {
			return result[0];
		}
	}

	public static String extractDomain(String url) {
		if (url == null) {
			return "";
		}
		try {
			String regex = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)?";
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(url);
			m.find();
			String temp = m.group();
			temp = temp.replaceAll("((http://)|(https://))?", "");
			temp = temp.replaceAll(":\\d+", "");
			temp = temp.replaceAll("/", "");
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}

	}


	/**
	 * "zh" with "CN" gives "zh_CN"; the underscore appears only when both parts are present, so a
	 * country-only locale gives just "US".
	 */
	public static String localeToString(Locale locale) {
		String language = locale.getLanguage();
		if (TextUtils.isEmpty(language)) {
			language = "";
		}
		String country = locale.getCountry();
		if (TextUtils.isEmpty(country)) {
			country = "";
		}
		StringBuilder sb = new StringBuilder(language);
		if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
			sb.append('_');
		}
		sb.append(country);
		return sb.toString();
	}

	/**
	 * content is the formatted text and the EditText holds the new text. If their digits differ
	 * the cursor goes to the end. Otherwise the digits before the cursor are counted, and one is
	 * added for each separator in content whose digit index is not past that count. Example:
	 * content "138-1234-5678", cursor 5 in "13812345678": 5 digits, the dash after 3 digits adds
	 * one, the dash after 7 digits stops the loop, result 6.
	 */
	public static int computeCursorPosition(String content, EditText editText) {
		int selectionStart = editText.getSelectionStart();

		if (selectionStart < 0)
			selectionStart = 0;
		int allDigitalLength = content.length();

		String newContent = editText.getText().toString();

		String oldDigitals = extractDigits(content);
		String newDigitals = extractDigits(newContent);

		if (!newDigitals.equals(oldDigitals)) {
			return allDigitalLength;
		}

		int individualDigitCount = selectionStart;
		for (int i = 0; i < selectionStart; i++) {
			if (newContent.charAt(i) == '-' || newContent.charAt(i) == ' ') {
				--individualDigitCount;
			}
		}

		int checkedDigitCount = individualDigitCount;
		List<Integer> removeIndices = new ArrayList<>();
		for (int i = 0; i < content.length(); ++i) {
			if (content.charAt(i) == '-' || content.charAt(i) == ' ') {
				int removeIndex = i - removeIndices.size();

				if (removeIndex > individualDigitCount) {
					break;
				}

				++checkedDigitCount;
				removeIndices.add(removeIndex);
			}
		}

		if(checkedDigitCount < 0)
			checkedDigitCount = 0;
		if(checkedDigitCount > allDigitalLength)
			checkedDigitCount = allDigitalLength;
		return checkedDigitCount;
	}

	/**
	 * A first letter is upper-cased as is; any other first character uses the first letter of its
	 * pinyin, so "中" gives "Z", and a character without a reading, such as a digit, gives "#".
	 */
	public static String getSortLetter(String string) {
		if(TextUtils.isEmpty(string))
			return "";
		if(string.length() == 0)
			return "";
		String result = string.substring(0, 1);
		if (matchesRegex("^[a-zA-Z]*",
				result)) {
			result = result.toUpperCase(Locale.ENGLISH);
		} else {
			result = toPinyin(string.charAt(0));
			if (TextUtils.isEmpty(result) || result.length() == 0) {
				result = "#";
			} else {
				result = result.substring(0, 1).toUpperCase(Locale.ENGLISH);
			}
		}
		return result;
	}

	/**
	 * Reads the first locale of the device configuration through Resources.getSystem(), so a
	 * locale set only for the app does not change the result; getLocales needs API 24.
	 */
	public static String getSystemLocale() {
		Locale systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
		return TextUtil.localeToString(systemLocale);
	}

	public static boolean matchesRegex(String regex, String input) {
		if (input == null) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(input).matches();
	}



	/**
	 * isNull is true both for a missing key and for JSON null, so both give ""; other values pass
	 * through optString, so 5 becomes "5".
	 */
	public static String optStringOrEmpty(JSONObject jsonObject, String key) {
		if (jsonObject.isNull(key)) {
			return "";
		}
		return jsonObject.optString(key);
	}


	public static String extractDigits(String content) {
		if(TextUtils.isEmpty(content))
			return "";
		String result = "";
		for (int i = 0; i < content.length(); ++i) {
			if (content.charAt(i) >= '0' && content.charAt(i) <= '9') {
				result += content.charAt(i);
			}
		}

		return result;
	}

	/**
	 * 去除字符串中的 链接
	 */
	public static String removeUrls(String text) {
		// Each lazy match runs from the previous match end through one URL-like run. The loop
		// tries start points after the chunk's last space until the anchored pattern matches, then
		// removes every occurrence of that URL from text; a chunk without a space removes nothing.
		String regex = ".*?(((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)?[^ ]*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			int lastSpaceIndex = url.lastIndexOf(" ");
			if (lastSpaceIndex >= 0) {
				for (int i = lastSpaceIndex + 1; i < url.length(); i++) {
					String temp = url.substring(i);
					String urlRegex = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)?[^ ]*";
					Pattern urlPattern = Pattern.compile(urlRegex);
					Matcher urlMatcher = urlPattern.matcher(temp);
					if (urlMatcher.find()) {
						String matchedUrl = urlMatcher.group();
						text = text.replace(matchedUrl, "");
						break;
					}
				}
			}
		}
		return text;
	}

	/**
	 * Only strings with a dot after the first character change: "1.500" gives "1.5" and "2.00"
	 * gives "2", while "100" and ".50" stay as they are.
	 */
	public static String trimTrailingZeros(String number){
		// Check if the number is in decimal format
		if (number.indexOf(".") > 0) {
			// Remove trailing zeros
			number = number.replaceAll("0+?$", "");
			// Remove the decimal point if necessary
			number = number.replaceAll("[.]$", "");
		}
		return number;
	}

	/**
	 * Null or empty gives ""; otherwise "138-1234 5678" gives "13812345678".
	 */
	public static String removeSpacesAndDashes(String phone) {
		if(TextUtils.isEmpty(phone))
			return "";
		return phone.replace(" ", "").replace("-", "");
	}
}
