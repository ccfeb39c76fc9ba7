package com.valrilix.observer;

import org.junit.After;
import org.junit.Before;

import server.ObserverServer;

/** A job test: the server replacement started fresh before it, the screens it opened closed after it. */
abstract class JobTest {

    protected ObserverServer server;

    @Before
    public void startServer() throws Exception {
        server = Jobs.startServer();
    }

    @After
    public void close() {
        Jobs.closeAll();
    }
}
