package com.valrilix.observer;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;

import server.ObserverServer;

/**
 * A job test: the server replacement started fresh before it, once the app's worker of the test
 * before has ended; the screens it opened closed after it.
 */
abstract class JobTest {

    /** The app's worker of the test before: it runs on for 5 s after the last screen has gone. */
    private static Thread worker;

    protected ObserverServer server;

    @Before
    public void startServer() throws Exception {
        if (worker != null) {
            worker.join(30000);
            assertFalse("the app's worker of the test before still runs", worker.isAlive());
        }
        server = Jobs.startServer();
    }

    @After
    public void close() throws Exception {
        Jobs.closeAll();
        Field thread = ru.valrilix.settings.App.class.getDeclaredField("thread");
        thread.setAccessible(true);
        worker = (Thread) thread.get(App.getInstance());
    }
}
