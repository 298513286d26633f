package me.evtatia.app;

import org.junit.rules.ExternalResource;

import me.evtatia.app.net.Api;
import me.evtatia.server.BackendServer;

/**
 * A test's rule: the app started afresh (AppUnderTest), then the stand-in server on a free local
 * port with both API bases pointed at it; the server stops after the test.
 */
public final class ServerUnderTest extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Exception {
        AppUnderTest.start();
        server = BackendServer.start(0);
        Api.useServer(server.base());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String base() {
        return server.base();
    }
}
