package util;

/**
 * One quick-launch slot: the activity's class name and its package, empty when the slot is free.
 */
public final class QuickLauncherSlot
{
    public String name;
    public String packageName;
}
