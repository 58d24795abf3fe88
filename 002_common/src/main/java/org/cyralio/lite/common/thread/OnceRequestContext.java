package org.cyralio.lite.common.thread;

/**
 * Each thread or task creates its own exclusive context
 *
 * <p>
 * The ctx must be thread safe<br>
 * The constructor has non-parameters
 * </p>
 * 
 *
 */
public interface OnceRequestContext {


}
