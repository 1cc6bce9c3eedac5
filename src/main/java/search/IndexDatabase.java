package search;

import java.io.File;

/** The picture library: headword → comma list whose first item is the picture's path. */
public class IndexDatabase extends ByteSearcher {
    public IndexDatabase(File file) {
        super(file);
    }
}
