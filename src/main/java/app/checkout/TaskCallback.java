/*
 * Single-method callback that receives a completed task's result as an untyped Object.
 */
package app.checkout;

public interface TaskCallback {
    void onTaskCompleted(Object obj);
}
