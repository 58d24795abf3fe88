/*
 * Stateless factory that hands out a new in-memory export resource on each call; the private
 * constructor leaves INSTANCE as the only instance.
 */
package org.cyralio.lite.sdk.asynctask.handler.fileexport;

public class ExportBufferResourceFactory implements ExportResourceFactory {

    public static final ExportResourceFactory INSTANCE = new ExportBufferResourceFactory();
    
    private ExportBufferResourceFactory() {
    }
    
    @Override
    public ExportResource create() {
        return new ExportBufferResource();
    }

}
