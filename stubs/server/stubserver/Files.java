// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** Images and uploads by relative path (server.md §3.14), as Config.getImagePath asks for them: raw bytes. */
final class Files {
    private static final String DOWNLOAD = "/api/public/download/";

    private Files() {
    }

    static void register(GasServer s) {
        Store store = s.store();
        s.route(DOWNLOAD, true, c -> {
            String path = c.path().substring(DOWNLOAD.length());
            Raw file = store.file(path);
            if (file == null) {
                throw new ApiError("E0404", "no such file: " + path);
            }
            return file;
        });
    }
}
