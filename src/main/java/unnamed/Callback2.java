/*
 * Receives either a dismissal or a result code with data.
 */
package unnamed;

public interface Callback2 {
    void onDismiss();

    void onResult(int code, Object data);
}
