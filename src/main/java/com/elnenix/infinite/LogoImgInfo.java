package com.elnenix.infinite;

/**
 * The splash picture and whether the carrier badge shows.
 */
public class LogoImgInfo {

	private boolean showUnicom;
	// Empty, as for a reply without "img", when the reply could not be read.
	private String imgUrl = "";
	private String imgSize;

	public boolean isShowUnicom() {
		return showUnicom;
	}

	public void setShowUnicom(boolean showUnicom) {
		this.showUnicom = showUnicom;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}
}
