package search;

import java.io.File;

/** The example-sentence library: headword → sentence records that parser.SentenceParser reads. */
public class SentenceIndex extends ByteSearcher {
    public SentenceIndex(File file) {
        super(file);
    }
}
