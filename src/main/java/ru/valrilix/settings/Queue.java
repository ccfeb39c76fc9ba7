/*
 * Passes messages between threads in first-in, first-out order, each message holding an action
 * code, a callback and a parameter object. All methods synchronize on the queue object, so the
 * notify in addMessage wakes one thread blocked in waitMessage, which then takes the oldest
 * message.
 */
package ru.valrilix.settings;

import java.util.Vector;

public class Queue
{
    private Vector<Message> q;

    public static class Message
    {
        private int action;
        private Object params;
        private ICallback intf;

        public int getAction()
        {
            return action;
        }

        public Object getParams()
        {
            return params;
        }

        public ICallback getCallback()
        {
            return intf;
        }

        /**
         * Private, so messages are created only through addMessage.
         */
        private Message(int action, ICallback intf, Object params)
        {
            this.action = action;
            this.params=params;
            this.intf=intf;
        }

        public String toString()
        {
            return "[message: "+action+" "+params+"]";
        }

    }


    public Queue()
    {
        q=new Vector<Message>(8);
    }
    
    public synchronized void addMessage(int action,ICallback intf,Object params)
    {
        q.addElement(new Message(action,intf,params));
        notify();
    }

    public synchronized boolean isMessageExists()
    {
        return !q.isEmpty();
    }

    /**
     * Returns null on an empty queue, because firstElement throws and the exception is caught
     * here.
     */
    public synchronized Message getMessage()
    {
        try
        {
            Message msg=q.firstElement();
            q.removeElementAt(0);
            return msg;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Waits only when the queue is empty; a timeout of 0 waits until notified, and if an interrupt
     * or the timeout ends the wait with nothing added, the result is null.
     */
    public synchronized Message waitMessage(long timeout)
    {
        if (q.isEmpty())
        {
            try
            {
                wait(timeout);
            } catch (Exception interruptedException)
            {

            }
        }
        return  q.isEmpty()?null:getMessage();
    }

}
