/*
 * Holds a fast code string and its password as a plain pair of mutable fields, both null until
 * set.
 */
package com.brivatia.sunlogin.bean;

public class Identifie {
	private String FastCodeStr;
	private String FastCodePwd;

	public String getFastCodeStr() {
		return FastCodeStr;
	}

	public void setFastCodeStr(String fastCodeStr) {
		this.FastCodeStr = fastCodeStr;
	}

	public String getFastCodePwd() {
		return FastCodePwd;
	}

	public void setFastCodePwd(String fastCodePwd) {
		this.FastCodePwd = fastCodePwd;
	}
}
