/*
 * Carries a file's name, size in a long and an open input stream together as a record.
 */
package org.cyralio.lite.service.data;

import java.io.InputStream;
import java.io.Serial;
import java.io.Serializable;

public record FileParam(String filename, long fileSize, InputStream stream) implements Serializable {
    @Serial
    private static final long serialVersionUID = 8528749565064592486L;
}
