package unnamed;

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
    public AssetLoader(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

        @Override // unnamed.ValueSupplier
        public final Object next() {
            try {
                switch (this.mode) {
                    case 0:
                        int i = MainActivity.NONE;
                        InputStream inputStreamOpen = this.activity.getAssets().open("atualizacao-app.js");
                        Charset charset = StandardCharsets.UTF_8;
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStreamOpen, charset);
                        // Reads the whole asset as text.
                        BufferedReader lineSequence = new BufferedReader(inputStreamReader, 8192);
                        String strV;
                        try {
                            strV = AppUtils.readText(lineSequence);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                // The reader is closed on both paths. The original throwable is
                                // passed along so that it stays the primary exception.
                                AppUtils.closeFinally(lineSequence, th);
                            }
                        }
                        lineSequence.close();
                        return strV;
                    case 1:
                        int i2 = MainActivity.NONE;
                        AssetTextReader resolver = new AssetTextReader(this.activity);
                        // Joins the two scripts with a newline, in this order.
                        List cssAssets = Arrays.asList(new String[]{"temas-premium.js", "tema-global.js"});
                        return AppUtils.joinToString(cssAssets, "\n", resolver, 30);
                    default:
                        int i3 = MainActivity.NONE;
                        // Mode 0 opens the preferences file as private to the app.
                        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("totem", 0);
                        return sharedPreferences;
                }
            } catch (Throwable undeclared) {
                // Checked IO exceptions pass through next() unwrapped.
                throw sneakyThrow(undeclared);
            }
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
}
