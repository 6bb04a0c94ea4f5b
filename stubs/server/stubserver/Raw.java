// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** Bytes answered as they are, without the envelope (an image, an uploaded file); also how the Store keeps files. */
public record Raw(String contentType, byte[] data) {
}
