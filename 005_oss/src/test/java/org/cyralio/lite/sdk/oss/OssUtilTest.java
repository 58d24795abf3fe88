/*
 * Checks OssUtil's string helpers: type checks for images and for a caller-given set of allowed
 * extensions, splitting a path or URL into file name and extension, turning a full URL or a
 * leading-slash path into a bare object key, and building a key under a namespace with an optional
 * month folder.
 */
package org.cyralio.lite.sdk.oss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.cyralio.lite.common.data.result.ServiceError;
import org.junit.jupiter.api.Test;

class OssUtilTest {

	@Test
	void imageAndFileTypeChecks() {
		assertTrue(OssUtil.validImgType("png"));
		assertTrue(OssUtil.validImgType("PNG"));
		assertFalse(OssUtil.validImgType("txt"));
		assertFalse(OssUtil.validImgType(null));
		// The input type is matched case-insensitively, but the allowed set must already hold
		// lower-case entries: "PDF" passes against {"pdf"}, while "pdf" fails against {"PDF"}.
		assertTrue(OssUtil.validFileType("PDF", Set.of("pdf")));
		assertFalse(OssUtil.validFileType("pdf", Set.of("PDF")));
		assertFalse(OssUtil.validFileType("pdf", Set.of()));
	}

	@Test
	void nameAndExtensionHelpersAgreeWithAndWithoutQuery() {
		// A relative path, a URL whose query holds its own dots and slash, and a bare name must
		// give the same three answers, so nothing after '?' may count as part of the name or
		// extension.
		for (String uri : new String[]{"dir/a.b.png", "http://h/dir/a.b.png?x=1.2/3", "a.b.png"}) {
			assertEquals("a.b.png", OssUtil.getFilename(uri), uri);
			assertEquals("a.b", OssUtil.getFilenameWithoutType(uri), uri);
			assertEquals("png", OssUtil.getFileType(uri), uri);
		}
		// a dot in a folder name is no extension
		assertEquals("a", OssUtil.getFilenameWithoutType("d.v/a"));
		// Only the last path segment is searched for a dot, so "d.v/a" has no extension and the
		// type is empty rather than "v/a".
		assertEquals("", OssUtil.getFileType("d.v/a"));
		assertEquals("", OssUtil.getFilename(null));
	}

	@Test
	void normalizeOssUriStripsHostSlashAndQueryAndRejectsEmpty() {
		assertEquals("dir/a.png", OssUtil.normalizeOssUri("https://bkt.oss.example.com/dir/a.png?X-Amz-Expires=60"));
		assertEquals("dir/a.png", OssUtil.normalizeOssUri("/dir/a.png"));
		// An empty input fails with a ServiceError carrying this exact message.
		assertEquals("empty oss uri", assertThrows(ServiceError.class, () -> OssUtil.normalizeOssUri("")).getMsg());
		// A host with only a slash, or a lone slash, leaves an empty key after stripping and must
		// fail too.
		assertThrows(ServiceError.class, () -> OssUtil.normalizeOssUri("http://bkt.oss.example.com/"));
		assertThrows(ServiceError.class, () -> OssUtil.normalizeOssUri("/"));
	}

	@Test
	void buildFileUriWithAndWithoutMonthFolder() {
		assertEquals("ns/a.png", OssUtil.buildFileUri("ns", "a.png", false));
		// The month folder is the current year and month as six digits, for example 202401 for
		// January of 2024.
		String month = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
		assertEquals("ns/" + month + "/a.png", OssUtil.buildFileUri("ns", "a.png", true));
	}
}
