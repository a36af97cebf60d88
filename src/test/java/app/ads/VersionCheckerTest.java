/*
 * Checks VersionChecker's fallback: with the default server it returns the served version, and
 * when the online.server property points at a path with no version it returns the version it was
 * given.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    @Rule public final StandInRule stand = new StandInRule();

    @Test
    public void returnsTheServedVersionElseTheGivenOne() throws Exception {
        assertEquals("3.2.1", new VersionChecker("1.0").call());
        System.setProperty("online.server", stand.base + "/unversioned");
        assertEquals("1.0", new VersionChecker("1.0").call());
    }
}
