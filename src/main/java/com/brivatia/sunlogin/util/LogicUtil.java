/*
 * Validates user input locally and measures screen and view sizes. The account name, phone, email
 * and password checks read plain text, either from an EditText or as a String, and apply length
 * ranges, character loops or regular expressions. No method keeps state, so calls can be made in
 * any order. accountNameLocalValidate combines three checks: a 5 to 16 length range, the
 * allowed-character loop in checkAccountName and the all-digits test in isNumberOnly.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogicUtil {

	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * 通过代码测量计算指定View的高度
	 */
	public static int getViewHeight(View view) {
		// Both specs are UNSPECIFIED with size 0, so the view measures as if it had unlimited
		// space. The result is the height the view wants, not the height a parent would give it.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredHeight();
	}

	/**
	 * 用户名合法验证-----5-16位英文大小写或0-9或'-'，且不能全是数字
	 */
	public static boolean accountNameLocalValidate(EditText accountEt) {

		// Example: "ab-12" passes (length 5, allowed characters, not all digits). "12345" fails
		// only on the last test, and "ab_12" fails the character check.
		return accountEt.getText().toString().length() >= 5
				&& accountEt.getText().toString().length() <= 16
				&& checkAccountName(accountEt.getText().toString())
				&& !isNumberOnly(accountEt);
	}

	/**
	 * 判断是否是符合要求的用户名
	 * @return 当返回值为true时是合格的用户名，当返回值为false时是不合格的用户名
	 */
	private static boolean checkAccountName(String account) {
		// The flag starts false, so an empty string returns false. Each allowed character sets it
		// true, and the first other character ends the loop with false. The codes are ASCII: 97 to
		// 122 is a to z, 65 to 90 is A to Z, 45 is '-' and 48 to 57 is 0 to 9.
		boolean isMatched = false;
		for (int i = 0; i < account.length(); i++) {
			char c = account.charAt(i);
			if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90) || (c == 45) || (c >= 48 && c <= 57)) {
				isMatched = true;
			} else {
				isMatched = false;
				break;
			}
		}
		return isMatched;
	}

	/**
	 * 验证用户名是否都是数字
	 */
	public static boolean isNumberOnly(EditText accountEt) {
		// Starts true, so empty text counts as digits only. The loop returns false at the first
		// non-digit.
		boolean isNumbers = true;
		String account = accountEt.getText().toString();
		for (int i = 0; i < account.length(); i++) {
			char c = account.charAt(i);
			if ((c >= 48 && c <= 57)) {
				isNumbers = true;
			} else {
				isNumbers = false;
				return isNumbers;
			}
		}
		return isNumbers;
	}

	/**
	 * 手机号码验证
	 */
	public static boolean phoneNumberLocalValidate(EditText phoneEt) {
		boolean isMatched;
		String phoneNumber = phoneEt.getText().toString();
		// Matches exactly eleven digits whose first digit is 1. Ten or twelve digits, or any other
		// first digit, fail.
		String pattern = "^1\\d{10}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(phoneNumber);
		isMatched = m.matches();

		return isMatched;
	}

	/**
	 * 检验access密码是否合法
	 */
	public static boolean checkPasswordLegal(String password) {
		return checkAweSunPassword(password);
	}

	public static boolean checkPassword(String password) {
		// Accepts 6 to 16 characters drawn from letters, digits and the listed punctuation; \x22
		// is the double quote. A space is not in the set, so any space fails.
		String regExpPassword = "^[A-Z0-9a-z\\(\\)\\[\\]\\{\\}\\^\\*\\-\\+\\?\\$\\|\\\\#%&@=_~<>.,!'/:;\\x22]{6,16}$";
		return check(password, regExpPassword);
	}

	/**
	 * 口令规则：不能为空，长度6到16位
	 */
	private static boolean checkAweSunPassword(String password) {
		// Only the length is checked, never the content. Null or empty gives false, and 6 to 16
		// characters gives true.
		if (TextUtils.isEmpty(password))
			return false;
		if (password.length() >= 6 && password.length() <= 16) {
			return true;
		}
		return false;
	}

	private static boolean check(String strText, String strRegExp) {
		boolean bIsMatch = false;
		// Any exception from compiling or matching, such as a null text, turns into false instead
		// of propagating.
		try {
			bIsMatch = Pattern.compile(strRegExp).matcher(strText).matches();
		} catch (Exception e) {
			bIsMatch = false;
		}
		return bIsMatch;
	}

	/**
	 * email正则表达式验证
	 */
	public static boolean emailValidate(EditText emailEt) {
		boolean isMatched;
		String emailStr = emailEt.getText().toString();
		isMatched = checkEmail(emailStr);
		return isMatched;
	}

	/**
	 * 验证邮箱
	 */
	private static boolean checkEmail(String email) {
		return email.matches(".{1,}[@].{1,}[.].{1,}");
	}

	/**
	 * 重置密码时，新旧密码重复验证
	 */
	public static boolean passwordLocalValidate(EditText originPasswordEt, String newPassword) {

		// True only when the original text differs from the new password. The comparison is
		// case-sensitive, and no length is checked here.
		return !(originPasswordEt.getText().toString().equals(newPassword));
	}

	/**
	 * 个人信息修改时密码合法验证
	 */
	public static boolean passwordValidate(EditText oldPasswordEt, String password) {

		// True when the old-password text has 6 to 16 characters and differs from the given
		// password.
		return oldPasswordEt.getText().toString().length() >= 6
				&& oldPasswordEt.getText().toString().length() <= 16
				&& !(oldPasswordEt.getText().toString().equals(password));
	}

}
