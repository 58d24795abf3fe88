/*
 * Runnable unit of work for one task, identified by task and job ids.
 */
package org.cyralio.lite.sdk.asynctask;

interface AsyncTaskJob extends Runnable {

    String getTaskId();

    String getTaskJobId();

}
