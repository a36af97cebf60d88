/*
 * Fetches JSON from the address HealthDataFetcher.serverAddress returns and yields its "Version"
 * value, or the stored version when that key is absent. The result also replaces the stored
 * version, and text that cannot be parsed throws JSONException.
 */
package app.ads;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker implements Callable<String> {
    private String version;

    public VersionChecker(String version) {
        this.version = version;
    }

    @Override
    public String call() throws JSONException {
        String url = HealthDataFetcher.serverAddress("https://lab.example/DrugVersion.json");
        String versionJson = new HealthDataFetcher().fetchPage(url);
        JSONObject jsonVersion = new JSONObject(versionJson);
        return version = jsonVersion.optString("Version", this.version);
    }
}
