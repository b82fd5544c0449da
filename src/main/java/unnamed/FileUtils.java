package unnamed;

import com.talrivex.magnifier.App;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * A new empty image file in the app's files, named from the prefix.
     */
    public static File createFile(String prefix) throws IOException {
        File dir = new File(App.getContext().getFilesDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile(prefix, ".jpg", dir);
    }
}
