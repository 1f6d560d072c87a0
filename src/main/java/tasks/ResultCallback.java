/*
 * A single-method callback receiving one untyped result object.
 */
package tasks;

public interface ResultCallback
{
    void onResult(Object result);
}
