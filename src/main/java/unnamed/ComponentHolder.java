/*
 * Holds a host and a lazily created loader, built from a KeyLoaderTask that receives this holder.
 */
package unnamed;

public final class ComponentHolder {
    public final LazyRef loader;
    public final DispatchRunnable host;

    public ComponentHolder(DispatchRunnable host) {
        this.host = host;
        KeyLoaderTask loaderTask = new KeyLoaderTask(1, this);
        this.loader = new LazyRef(loaderTask);
    }
}
