/*
 * Recursively searches a view hierarchy for a target of unhandled key events. It descends only
 * through views present in the views map and tries the last children first.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralretro.electricgramado2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyDispatcher {
    public static final ArrayList listeners = new ArrayList();
    public WeakHashMap views;
    public SparseArray tags;
    public WeakReference activityRef;

    /**
     * Returns null when the map is absent or the view is not in it, so an untracked view cuts off
     * its whole subtree.
     */
    public final View findUnhandledTarget(View view) {
        WeakHashMap map = this.views;
        if (map != null) {
            if (map.containsKey(view)) {
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    // Walks children from last to first and returns the first non-null result.
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        View found = this.findUnhandledTarget(group.getChildAt(i));
                        if (found != null) {
                            return found;
                        }
                    }
                }
                ArrayList list = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
                if (list != null) {
                    int i = list.size() - 1;
                    if (i >= 0) {
                        list.get(i).getClass();
                        // A registered listener cannot be cast to a listener type here
                        throw new ClassCastException();
                    }
                }
            }
        }
        // Also reached when a tracked view has no listener list or an empty one.
        return null;
    }
}
