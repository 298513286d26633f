/*
 * Keeps the started BackendServer in a field between before() and after(). Port 0 lets the system
 * pick an unused port, and Api.useServer gets that server's base so later requests go there.
 */
package me.evtatia.app;

import org.junit.rules.ExternalResource;

import me.evtatia.app.net.Api;
import me.evtatia.server.BackendServer;

/**
 * Starts the stand-in server on a free port of this machine and points the app's Api at it;
 * stops it afterwards. Used as a @ClassRule (one server for the class) or a @Rule (one a test).
 */
public final class StandInServer extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start(0);
        Api.useServer(server.base());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Returns null until before() has run.
     */
    public BackendServer get() {
        return server;
    }
}
