/*
 * Wires saved-state restoring into the owner's lifecycle and must run while that lifecycle is
 * still INITIALIZED. performRestore adds a Recreator observer, then attaches the registry's
 * observer once, setting attached and restored. A second attach, or a call in any later state, is
 * reported through StateChecks instead.
 */
package unnamed;

import androidx.savedstate.Recreator;

public final class SavedStateRestarter {

    public boolean restored;

    public final Finalizer owner;

    public final EntryList registry;

    public SavedStateRestarter(Finalizer owner) {

        this.owner = owner;

        this.registry = new EntryList();
    }

    public final void performRestore() {

        Finalizer currentOwner =
                this.owner;

        LifecycleTracker reg =
                currentOwner.lifecycle;

        if (reg.state == LifecycleState.INITIALIZED) {

            reg.addObserver(new Recreator(currentOwner));

            EntryList savedRegistry =
                    registry;

            // attached makes the registry's observer a one-time attachment across calls.
            if (!savedRegistry.attached) {

                reg.addObserver(new SavedStateObserver(2, savedRegistry));

                savedRegistry.attached = true;

                restored = true;

                return;
            }

            StateChecks.reportIllegalState("SavedStateRegistry was already attached.");

            return;
        }

        StateChecks.reportIllegalState("Restarter must be created only during owner's initialization stage");
    }
}
