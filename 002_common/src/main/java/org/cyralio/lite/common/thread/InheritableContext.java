package org.cyralio.lite.common.thread;

import org.cyralio.lite.common.util.ClassUtil;

/**
 * just mark the context will pass multithreaded, pass through<br>
 * For thread internal instances, it is better to implement {@link OnceRequestContext}
 * 
 * <p>Note: Make sure that subclasses implement the clone method and override Object#clone()</p><br>
 * Class::copy() will use ClassUtil.cloneObj(this) to do a copy <br>
 * 
 *
 */
public interface InheritableContext extends Cloneable, OnceRequestContext {

    /**
     * Depends on the implementing class supporting clone, as the class comment requires. The
     * result is cast back to InheritableContext.
     */
    default InheritableContext copy() {
        return (InheritableContext) ClassUtil.cloneObj(this);
    }

}
