/*
 * Makes a new, separate ExportResource for each export on every call.
 */
package org.cyralio.lite.sdk.asynctask.export;

public interface ExportResourceFactory {

    ExportResource create();

}
