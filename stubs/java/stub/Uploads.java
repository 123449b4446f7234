package stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

/** Photos sent to the stub: kept in a temporary folder and served back under /uploads/. */
public final class Uploads {
    private static Path folder;

    private Uploads() {
    }

    private static synchronized Path folder() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("stub-uploads");
        }
        return folder;
    }

    /** Stores a file and answers its stored name. */
    public static String save(String originalName, byte[] data) throws IOException {
        String ext = originalName != null && originalName.contains(".")
                ? originalName.substring(originalName.lastIndexOf('.')) : ".jpg";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(folder().resolve(name), data);
        return name;
    }

    static Object serve(Req req) throws IOException {
        Path file = folder().resolve(Paths.get(req.path).getFileName().toString());
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }
}
