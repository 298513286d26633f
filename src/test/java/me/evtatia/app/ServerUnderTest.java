/*
 * Combines an application reset with a local server in one rule: before() resets the app and then
 * starts the server, after() stops only the server, and base() reads the running server's address.
 */
package me.evtatia.app;

import org.junit.rules.ExternalResource;

/**
 * A test's rule: the app started afresh (AppUnderTest), then the stand-in server on a free local
 * port with both API bases pointed at it; the server stops after the test.
 */
public final class ServerUnderTest extends ExternalResource {

    private final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Exception {
        AppUnderTest.start();
        server.before();
    }

    @Override
    protected void after() {
        server.after();
    }

    /**
     * Valid only between before() and after(); before that, the wrapped server has not started.
     */
    public String base() {
        return server.get().base();
    }
}
