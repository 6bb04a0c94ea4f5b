// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.List;

/** The app's MediaInfo for one stored picture or video; the same file serves as original, standard and thumbnail. */
public record Media(String multimediaOriginal, String multimediaStandard, String multimediaThumbnail) {
    /** Paths relative to /api/public/download/ as MediaInfo objects (none for null). */
    public static List<Media> of(List<String> paths) {
        return paths == null ? List.of() : paths.stream().map(p -> new Media(p, p, p)).toList();
    }
}
