/*
 * Serializable holder of a single object URL, with a getter and a setter.
 */
package org.cyralio.lite.sdk.oss.data;

import java.io.Serializable;

/**
 * oss 对象.
 */
public class OssObject implements Serializable {
	private static final long serialVersionUID = -2381705427215539416L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
