/*
 * Extends the stored-object record so that setting its URL also derives three resized-image URLs,
 * each carrying an image-resize processing parameter.
 */
package org.cyralio.lite.sdk.oss.data;

import org.cyralio.lite.common.util.StrUtil;

public class OssImgObject extends OssObject {
	private static final long serialVersionUID = 7654723666817105385L;
	public static final String RESIZE_TINY = "x-oss-process=image%2Fresize,l_120";
	public static final String RESIZE_SMALL = "x-oss-process=image%2Fresize,l_240";
	public static final String RESIZE_MEDIUM = "x-oss-process=image%2Fresize,l_480";

	/**
	 * These three fields stay null until setUrl is called, which is the only place they are
	 * computed.
	 */
	private String tinyUrl;
	private String smallUrl;
	private String mediumUrl;

	@Override
	public void setUrl(String url) {
		super.setUrl(url);
		// The URL gets '?' before the parameter if it has no query string yet, and '&' otherwise;
		// for example, a.jpg becomes a.jpg?x-oss-process=..., while a.jpg?v=1 becomes
		// a.jpg?v=1&x-oss-process=...
		boolean noQueryStr = (url.indexOf('?') == -1);
		this.tinyUrl = StrUtil.concat(url, noQueryStr ? ("?" + RESIZE_TINY) : ("&" + RESIZE_TINY));
		this.smallUrl = StrUtil.concat(url, noQueryStr ? ("?" + RESIZE_SMALL) : ("&" + RESIZE_SMALL));
		this.mediumUrl = StrUtil.concat(url, noQueryStr ? ("?" + RESIZE_MEDIUM) : ("&" + RESIZE_MEDIUM));
	}

	public String getTinyUrl() {
		return tinyUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getMediumUrl() {
		return mediumUrl;
	}
}
