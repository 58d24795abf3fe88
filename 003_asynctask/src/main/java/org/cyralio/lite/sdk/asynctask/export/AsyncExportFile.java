/*
 * Serializable holder pairing an exported file's name with the URL it can be fetched from, built
 * with or without its two values.
 */
package org.cyralio.lite.sdk.asynctask.export;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AsyncExportFile implements Serializable {

    private static final long serialVersionUID = -5378551107492668001L;

    private String fileName;

    private String fileUrl;

}
