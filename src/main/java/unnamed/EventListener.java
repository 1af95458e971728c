/*
 * Callback contract that receives coded events with a data payload, then a completion signal.
 */
package unnamed;

public interface EventListener {

    public void onEvent(int eventCode, Object eventData);

    public void onComplete();
}
