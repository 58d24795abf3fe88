/*
 * Single shared factory handing out a new in-memory buffer resource on each call.
 */
package org.cyralio.lite.sdk.asynctask.export;

public class ExportBufferResourceFactory implements ExportResourceFactory {

    public static final ExportResourceFactory INSTANCE = new ExportBufferResourceFactory();

    /**
     * Private so that INSTANCE is the only factory of this kind.
     */
    private ExportBufferResourceFactory() {
    }

    @Override
    public ExportResource create() {
        return new ExportBufferResource();
    }
}
