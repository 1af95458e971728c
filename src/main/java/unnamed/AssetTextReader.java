/*
 * Extractor whose input must be an asset name String. It opens that asset of the activity, reads
 * it all with AppUtils.readText, and closes the reader even when reading throws.
 */
package unnamed;

import com.ralretro.electricgramado2.MainActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads an asset, given by name, as UTF-8 text.
 */
public final class AssetTextReader implements Extractor {

    public final MainActivity activity;

    public AssetTextReader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object extract(Object name) throws Exception {
        Reader reader = new InputStreamReader(activity.getAssets().open((String) name), StandardCharsets.UTF_8);
        try {
            return AppUtils.readText(reader);
        } finally {
            reader.close();
        }
    }
}
