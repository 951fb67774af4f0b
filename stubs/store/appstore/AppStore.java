package appstore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app store's update service, which cannot be reached here. It knows only the
 * versions published to it in this process; by default none, so no update is ever offered.
 */
public final class AppStore {
    private static final Map<String, Long> published = new ConcurrentHashMap<String, Long>();

    private AppStore() {
    }

    /** The newest version code the store offers for the package, or null if it lists none. */
    public static Long publishedVersionCode(String packageName) {
        return published.get(packageName);
    }

    public static void publish(String packageName, long versionCode) {
        published.put(packageName, versionCode);
    }
}
