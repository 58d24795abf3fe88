/*
 * Export storage that can be written, read back and closed to release it.
 */
package org.cyralio.lite.sdk.asynctask.export;

public interface ExportResource extends AutoCloseable, ExportOutputResource, ExportInputResource {

    Object rawResource();
}
