/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** One endpoint: turns a request into a reply (or throws ApiException). */
@FunctionalInterface
public interface Handler {
    Reply handle(Request request);
}
