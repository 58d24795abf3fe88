/*
 * Gives each subclass a logger for its runtime class through SafeLogUtil.
 */
package org.cyralio.lite.service;

import org.slf4j.Logger;
import org.cyralio.lite.service.util.SafeLogUtil;

public class LogBean {
    protected final Logger log = SafeLogUtil.getLogger(getClass());
}
