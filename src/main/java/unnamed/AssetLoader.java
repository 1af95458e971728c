/*
 * ValueSupplier whose next() returns one of three values by mode. Mode 0 reads the asset
 * atualizacao-app.js as UTF-8 text. Mode 1 joins the two theme script asset names through an
 * AssetTextReader, separated by newlines. Other modes return the "totem" SharedPreferences.
 * Checked exceptions from asset I/O leave next() through sneakyThrow, so callers see the original
 * exception type even though next() declares none.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretro.electricgramado2.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class AssetLoader implements ValueSupplier {
    public final int mode;
    public final MainActivity activity;
    public AssetLoader(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

        @Override
        public final Object next() {
            try {
                switch (this.mode) {
                    case 0:
                        InputStream inputStreamOpen = this.activity.getAssets().open("atualizacao-app.js");
                        Charset charset = StandardCharsets.UTF_8;
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStreamOpen, charset);
                        BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
                        String text;
                        try {
                            // If reading fails, closeFinally closes the reader with the original
                            // throwable before it propagates. On success the reader is closed
                            // after this block.
                            text = AppUtils.readText(reader);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                AppUtils.closeFinally(reader, th);
                            }
                        }
                        reader.close();
                        return text;
                    case 1:
                        AssetTextReader resolver = new AssetTextReader(this.activity);
                        // The premium theme script comes before the global one in the joined
                        // output.
                        List themeScripts = Arrays.asList(new String[]{"temas-premium.js", "tema-global.js"});
                        return AppUtils.joinToString(themeScripts, "\n", resolver, 30);
                    default:
                        // Opens the preferences file as private to the app.
                        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("totem", Context.MODE_PRIVATE);
                        return sharedPreferences;
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the throwable propagates unwrapped, checked
            // or not.
            throw (T) thrown;
        }
}
