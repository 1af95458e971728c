/*
 * Queries a picture-in-picture state's transition flag and discards the answer.
 */
package unnamed;

import android.app.PictureInPictureUiState;

public abstract class PipUtils {

    public static void queryPipTransition(PictureInPictureUiState state) {
        state.isTransitioningToPip();
    }
}
