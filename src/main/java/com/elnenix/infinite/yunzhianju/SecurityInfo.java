package com.elnenix.infinite.yunzhianju;

/**
 * @ClassName: SecurityInfo
 * @Description: 安居网接口Json实体类
 */
public class SecurityInfo {
	/**
	 * A fresh instance holds null in every field. pareseJson sets "" for absent keys. The flag is
	 * compared as the string "0" or "1", not as a number.
	 */
	String androidFlag;
	String androidTips;
	String androidUrl;
	String html;

	/**
	 * @Title: getAndroidFlag
	 * @Description: Android标志位(0代表APP未开发1已经开发)
	 */
	public String getAndroidFlag() {
		return androidFlag;
	}

	/**
	 * @param androidFlag
	 * @Title: setAndroidFlag
	 * @Description: 设置Android标志位
	 */
	public void setAndroidFlag(String androidFlag) {
		this.androidFlag = androidFlag;
	}

	/**
	 * @Title: getAndroidTips
	 * @Description: 提示信息
	 */
	public String getAndroidTips() {
		return androidTips;
	}

	/**
	 * @param androidTips
	 * @Title: setAndroidTips
	 * @Description: 设置提示信息
	 */
	public void setAndroidTips(String androidTips) {
		this.androidTips = androidTips;
	}

	/**
	 * @Title: getAndroidUrl
	 * @Description: APP下载路径
	 */
	public String getAndroidUrl() {
		return androidUrl;
	}

	/**
	 * @param androidUrl
	 * @Title: setAndroidUrl
	 * @Description: 设置APP下载路径
	 */
	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	/**
	 * @Title: getHtml
	 * @Description: 网页信息
	 */
	public String getHtml() {
		return html;
	}

	/**
	 * @param html
	 * @Title: setHtml
	 * @Description: 设置网页信息
	 */
	public void setHtml(String html) {
		this.html = html;
	}
}
