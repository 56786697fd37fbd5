/*
 * Carries what is shown to a user when login is refused: a limit flag and an error message, plus,
 * in the fuller form, a title, an upgrade address and a confirmation text.
 */
package com.brivatia.sunlogin.bean;

/**
 * 登入提示信息
 * 
 */
public class LoginErrorRes {
	/**
	 * The class has no no-argument constructor, so every instance comes from one of the two
	 * constructors below.
	 */
	private boolean loginLimit;
	// 错误原因
	private String errorMsg;
	// 标题
	private String title;
	// 升级地址
	private String upgradeUrl;
	// 确认语
	private String confirmMsg;

	public boolean isLoginLimit() {
		return loginLimit;
	}

	public void setLoginLimit(boolean loginLimit) {
		this.loginLimit = loginLimit;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getConfirmMsg() {
		return confirmMsg;
	}

	public void setConfirmMsg(String confirmMsg) {
		this.confirmMsg = confirmMsg;
	}

	public LoginErrorRes(boolean loginLimit, String errorMsg, String title, String upgradeUrl,
			String confirmMsg) {
		super();
		this.loginLimit = loginLimit;
		this.errorMsg = errorMsg;
		this.title = title;
		this.upgradeUrl = upgradeUrl;
		this.confirmMsg = confirmMsg;
	}
	/**
	 * The two-argument form leaves title, upgradeUrl and confirmMsg null, and toString prints each
	 * of them as the text null.
	 */
	public LoginErrorRes(boolean loginLimit, String errorMsg) {
		super();
		this.loginLimit = loginLimit;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "LoginErrorRes{" +
				"loginLimit=" + loginLimit +
				", errorMsg='" + errorMsg + '\'' +
				", title='" + title + '\'' +
				", upgradeUrl='" + upgradeUrl + '\'' +
				", confirmMsg='" + confirmMsg + '\'' +
				'}';
	}
}
