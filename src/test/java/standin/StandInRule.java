package standin;

import org.junit.rules.ExternalResource;

/** Starts the stand-in server for a test and points the app's "online.server" setting at it. */
public class StandInRule extends ExternalResource {
    private StandInServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer();
        base = server.base();
        System.setProperty("online.server", base);
    }

    @Override
    protected void after() {
        System.clearProperty("online.server");
        server.stop();
    }
}
