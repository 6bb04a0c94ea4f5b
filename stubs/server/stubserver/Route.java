// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** One endpoint: turns a call into the envelope's {@code body} (null leaves it out), or throws an {@link ApiError}. */
@FunctionalInterface
public interface Route {
    Object handle(Call c) throws ApiError;
}
