package ru.valrilix.settings;

/** Таймер, вызывающий обработчик action() из check(),
 * если с прошлого вызова прошло больше timeout мс.
 */
public abstract class Action
{
    private long timeout;
    private long startTime;

    public Action(long _timeout)
    {
        timeout=_timeout;
        startTime=0;
    }

    public void check()
    {
        // startTime starts at 0, so the first check() always fires; afterwards action() runs only
        // once more than timeout ms have passed.
        if (startTime+timeout<System.currentTimeMillis())
        {
            startTime=System.currentTimeMillis();
            action();
        }
    }

    public void setTimeout(long time)
    {
        timeout=time;
    }

    /** Обработчик событий */
    protected abstract void action();
}
