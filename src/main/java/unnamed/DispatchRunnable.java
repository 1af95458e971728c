/*
 * Runs one of three actions on its target, chosen by kind: kind 0 releases a Finalizer, kind 1
 * runs and clears a draw dispatcher's pending frame, and any other kind stops text-to-speech.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final Object target;

  public DispatchRunnable(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        Finalizer.release(
                (Finalizer)this.target
        );
        return;
      }
      case 1: {
        DrawDispatcher dispatcher =
                (DrawDispatcher)this.target;
        Runnable runnable =
                dispatcher.pendingFrame;
        if (runnable != null) {
          runnable.run();
          // Cleared only after running, so each pending frame runs once.
          dispatcher.pendingFrame = null;
        }
        return;
      }
      default: {
        final TextToSpeechBridge textToSpeechBridge = (TextToSpeechBridge)
                this.target;
        textToSpeechBridge.tts.stop();
        return;
      }
    }
  }
}
