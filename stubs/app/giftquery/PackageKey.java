/*
 * Stand-in for the maker's gift query library: names a promoted app by its key and package.
 */
package app.giftquery;

public class PackageKey {

    private final String key;
    private final String packageName;

    public PackageKey(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }
}
