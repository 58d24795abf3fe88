/*
 * Produces a new export resource for each export run; the caller owns it and must close it.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

public interface ExportResourceFactory {
    public ExportResource create();
    
}
