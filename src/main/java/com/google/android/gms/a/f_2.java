/*
 * Escapes backslash, double quote, slash, backspace, tab, newline, form feed and carriage return
 * for use inside a JSON string literal.
 */
package com.google.android.gms.a;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class f_2 {

	private static final Pattern b = Pattern.compile("[\\\\\"/\b\f\n\r\t]");

	/**
	 * 对JSON字符串中的特殊字符进行转义
	 */
	public static String a(String value) {
		// Null or empty input is returned as is.
		if (!TextUtils.isEmpty(value)) {
			Matcher matcher = b.matcher(value);
			// buffer stays null until the first match, so text with nothing to escape comes back
			// as the same string.
			StringBuffer buffer = null;
			while (matcher.find()) {
				if (buffer == null) {
					buffer = new StringBuffer();
				}
				// The cases are the character codes of the matched characters; each replacement
				// doubles its backslashes because appendReplacement treats a backslash as an
				// escape, so "a/b" becomes a\/b.
				switch (matcher.group().charAt(0)) {
				case 8:
					matcher.appendReplacement(buffer, "\\\\b");
					break;
				case 9:
					matcher.appendReplacement(buffer, "\\\\t");
					break;
				case 10:
					matcher.appendReplacement(buffer, "\\\\n");
					break;
				case 12:
					matcher.appendReplacement(buffer, "\\\\f");
					break;
				case 13:
					matcher.appendReplacement(buffer, "\\\\r");
					break;
				case 34:
					matcher.appendReplacement(buffer, "\\\\\\\"");
					break;
				case 47:
					matcher.appendReplacement(buffer, "\\\\/");
					break;
				case 92:
					matcher.appendReplacement(buffer, "\\\\\\\\");
					break;
				}
			}
			if (buffer != null) {
				matcher.appendTail(buffer);
				return buffer.toString();
			}
		}
		return value;
	}
	private static final Pattern a = Pattern.compile("\\\\.");
}
