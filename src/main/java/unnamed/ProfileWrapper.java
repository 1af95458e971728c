/*
 * Multipurpose wrapper whose single target field holds a different object depending on the
 * constructor, while each method treats it as the type that method needs. onResult maps a
 * profile-install result code to its name, logs it and passes the code to target as a
 * ProfileInstallReceiver. onDismiss only logs a diagnostic line, and hideKeyboard treats target as
 * a View.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.profileinstaller.ProfileInstallReceiver;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileWrapper implements Callback2 {
    public final Object target;

    public ProfileWrapper(int kind) {
        // Kind 5 gives an empty LinkedHashMap target, and any other kind gives an empty
        // CopyOnWriteArrayList.
        switch (kind) {
            case 5:
                this.target = new LinkedHashMap();
                return;
            default:
                this.target = new CopyOnWriteArrayList();
                return;
        }
    }

    @Override
    public void onDismiss() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onResult(int code, Object data) {
        String message;

        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            // Code 9, and any code not listed, maps to an empty message.
            default:
                message = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors, with data cast to Throwable to supply the stack
        // trace. Every other code is logged as a debug line.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    public void hideKeyboard() {

        View view = (View) target;

        // A null target is skipped. Otherwise the keyboard is hidden for the view's window through
        // InputMethodManager, with no flags.
        if (view != null) {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public ProfileWrapper(View view) {
        // On API 30 and above the view is wrapped in a KeyboardControllerApi30. Below that it is
        // wrapped in another ProfileWrapper that holds the view itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            KeyboardControllerApi30 controller = new KeyboardControllerApi30(view);
            this.target = controller;
            return;
        }
        this.target = new ProfileWrapper((Object) view);
    }

    public ProfileWrapper(Object target) {
        this.target = target;
    }
}
