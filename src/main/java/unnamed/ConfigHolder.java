/*
 * Holds an AssetTextReader; the Config argument is accepted but not stored.
 */
package unnamed;

public final class ConfigHolder {
    public final AssetTextReader source;

    public ConfigHolder(AssetTextReader source, Config config) {
        this.source = source;
    }
}
