package com.valrilix.observer;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;

import server.ObserverServer;

/**
 * A job test: the server replacement started fresh before it; the screens it opened closed after
 * it, and the app's worker waited for until it has ended, so that it takes no part in the next test.
 */
abstract class JobTest {

    protected ObserverServer server;

    @Before
    public void startServer() throws Exception {
        server = Jobs.startServer();
    }

    /** The worker ends 5 s after the last screen has gone; a screen still registered keeps it. */
    @After
    public void close() throws Exception {
        Jobs.closeAll();
        Field thread = ru.valrilix.settings.App.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread worker = (Thread) thread.get(App.getInstance());
        worker.join(30000);
        assertFalse("the app's worker still runs", worker.isAlive());
    }
}
