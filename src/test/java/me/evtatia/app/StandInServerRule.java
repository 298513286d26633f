package me.evtatia.app;

import org.junit.rules.ExternalResource;

import me.evtatia.app.net.Api;
import me.evtatia.server.BackendServer;

/** Per test: a fresh stand-in server the app talks to, and a freshly started app. */
public class StandInServerRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        Api.useServer(server.base());
        AppUnderTest.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
