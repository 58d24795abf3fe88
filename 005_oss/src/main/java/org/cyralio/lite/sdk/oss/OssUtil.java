package org.cyralio.lite.sdk.oss;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.cyralio.lite.common.data.result.ServiceError;
import org.cyralio.lite.common.util.CollUtil;
import org.cyralio.lite.common.util.StrUtil;

/**
 * oss 帮助类.
 */
public class OssUtil {
	/**
	 * Lowercase extensions without the dot; validFileType also tries the lowercased input, so
	 * "PNG" matches.
	 */
	public static final Set<String> IMG_TYPES = Collections.unmodifiableSet(CollUtil.newSet(
			"bmp", "jpg", "jpeg", "png", "tif", "gif", "pcx", "tga", "exif", "fpx",
			"svg", "psd", "cdr", "pcd", "dxf", "ufo", "eps", "ai", "raw", "wmf", "webp", "avif", "apng"
	));
	private static final FastDateFormat FAST_MONTH_FORMATTER = FastDateFormat.getInstance("yyyyMM");

	public static boolean validImgType(final String fileType) {
		return validFileType(fileType, IMG_TYPES);
	}

	/**
	 * 判断文件是否合法.
	 *
	 * @param fileType  文件类型
	 * @param fileTypes 合法文件类型集合
	 */
	public static boolean validFileType(final String fileType, final Set<String> fileTypes) {
		// An empty type or an empty set always gives false.
		if (StringUtils.isEmpty(fileType) || CollUtil.isEmpty(fileTypes)) {
			return false;
		}
		// Exact match first, then lowercase; a mixed-case entry in the set matches only its exact
		// spelling.
		return fileTypes.contains(fileType) || fileTypes.contains(fileType.toLowerCase());
	}

	/**
	 * get filename without type.
	 *
	 * @param uri the uri
	 * @return file name without type
	 */
	public static String getFilenameWithoutType(String uri) {
		if (StringUtils.isEmpty(uri)) {
			return "";
		}
		int queryIdx = uri.indexOf('?');
		if (queryIdx == -1) {
			int idx = uri.lastIndexOf('/');
			int dotIdx = (idx == -1) ? uri.lastIndexOf('.') : StrUtil.lastIndexOf(uri, '.', idx);
			return (dotIdx == -1) ? uri.substring(idx + 1) : uri.substring(idx + 1, dotIdx);
		}
		int idx = StrUtil.lastIndexOf(uri, '/', 0, queryIdx);
		int dotIdx = (idx == -1) ? StrUtil.lastIndexOf(uri, '.', 0, queryIdx) : StrUtil.lastIndexOf(uri, '.', idx, queryIdx);
		return (dotIdx == -1) ? uri.substring(idx + 1, queryIdx) : uri.substring(idx + 1, dotIdx);
	}

	/**
	 * get filename with type.
	 *
	 * @param uri the uri
	 * @return file name
	 */
	public static String getFilename(String uri) {
		// Null or empty input gives "" rather than null.
		if (StringUtils.isEmpty(uri)) {
			return "";
		}
		int queryIdx = uri.indexOf('?');
		if (queryIdx == -1) {
			int idx = uri.lastIndexOf('/');
			// With no query, e.g. "dir/a.png" gives "a.png", and a value without '/' comes back
			// whole.
			return (idx == -1) ? uri : uri.substring(idx + 1);
		}
		int idx = StrUtil.lastIndexOf(uri, '/', 0, queryIdx);
		return (idx == -1) ? uri.substring(0, queryIdx) : uri.substring(idx + 1, queryIdx);
	}

	/**
	 * get oss uri file type.
	 *
	 * @param uri the uri
	 * @return file type
	 */
	public static String getFileType(String uri) {
		if (StringUtils.isEmpty(uri)) {
			return "";
		}
		int queryIdx = uri.indexOf('?');
		if (queryIdx == -1) {
			int idx = uri.lastIndexOf('/');
			idx = (idx == -1) ? uri.lastIndexOf('.') : StrUtil.lastIndexOf(uri, '.', idx);
			// With no query, e.g. "dir/a.tar.gz" gives "gz", and no dot gives "".
			return (idx == -1) ? "" : uri.substring(idx + 1);
		}
		int idx = StrUtil.lastIndexOf(uri, '/', 0, queryIdx);
		idx = (idx == -1) ? StrUtil.lastIndexOf(uri, '.', 0, queryIdx) : StrUtil.lastIndexOf(uri, '.', idx, queryIdx);
		return (idx == -1) ? "" : uri.substring(idx + 1, queryIdx);
	}

	/**
	 * normalize the url.
	 *
	 * @param url url
	 * @return uri in oss
	 */
	public static String normalizeOssUrl(String url) {
		// Null and empty are returned unchanged, not rejected.
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		int idx = url.indexOf('?');
		return (idx == -1) ? url : url.substring(0, idx);
	}

	/**
	 * normalize the uri to no start with '/' and no query string after '?'.
	 *
	 * @param uri uri
	 * @return uri in oss
	 */
	public static String normalizeOssUri(String uri) {
		String resultUri = uri;
		if (StringUtils.isEmpty(resultUri)) {
			// Unlike normalizeOssUrl, an empty or null uri throws ServiceError.
			throw ServiceError.instance().setMsg("empty oss uri");
		}
		if (StringUtils.startsWithIgnoreCase(resultUri, "http://") || StringUtils.startsWithIgnoreCase(resultUri, "https://")) {
			int idx = resultUri.indexOf('/', 8);
			if (idx == -1) {
				throw ServiceError.instance().setMsg("bad oss uri:" + uri);
			}
			idx++;
			resultUri = (idx < resultUri.length()) ? resultUri.substring(idx) : "";
		} else if (resultUri.charAt(0) == '/') {
			resultUri = (resultUri.length() > 1) ? resultUri.substring(1) : "";
		}
		// Rejects values that are only a host with '/' or only "/".
		if (StringUtils.isEmpty(resultUri)) {
			throw ServiceError.instance().setMsg("bad oss uri:" + uri);
		}
		int idx = resultUri.indexOf('?');
		if (idx != -1) {
			resultUri = resultUri.substring(0, idx);
		}
		return resultUri;
	}

	/**
	 * 构建文件的uri.
	 *
	 * @param namespace      the folder uri
	 * @param fileName       the file name
	 * @param useMonthFolder if use month folder uri
	 * @return target file uri
	 */
	public static String buildFileUri(final String namespace, final String fileName, final boolean useMonthFolder) {
		if (useMonthFolder) {
			// The folder follows the current time as "yyyyMM" in the JVM default time zone, giving
			// "namespace/yyyyMM/fileName".
			String monthFolder = FAST_MONTH_FORMATTER.format(System.currentTimeMillis());
			return StrUtil.concat(namespace, "/", monthFolder, "/", fileName);
		}
		return StrUtil.concat(namespace, '/', fileName);
	}
}
