/*
 * An abstract load with a target, a started check and a sized start.
 */
package widget;

public abstract class LoadRequest
{
    public Object target;

    public abstract boolean isStarted();

    public abstract void start(int width, int height, boolean force, boolean immediate);
}
