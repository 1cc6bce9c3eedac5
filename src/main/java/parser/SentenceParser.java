package parser;

import com.rentebex.vo.SentenceVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a side-index record whose line breaks are already "</br>". A line "recommend:text" is the
 * recommended note, "description:text" the explanation; the other lines go in pairs, an English
 * sentence and its translation, each with the highlighted word in braces:
 * "I eat an {apple}.</br>我吃一个{苹果}。". A translation without braces has no highlight (sc -1).
 */
public class SentenceParser {
    public List<SentenceVO> sentences = new ArrayList<SentenceVO>();
    public String recommend;
    public String description;

    public void parse(String text) throws Exception {
        String english = null;
        for (String line : text.split("</br>")) {
            if (line.startsWith("recommend:")) {
                recommend = join(recommend, line.substring(10));
            } else if (line.startsWith("description:")) {
                description = join(description, line.substring(12));
            } else if (line.length() > 0 && english == null) {
                english = line;
            } else if (line.length() > 0) {
                SentenceVO vo = new SentenceVO();
                int[] mark = new int[2];
                vo.e = unmark(english, mark);
                vo.s = Math.max(mark[0], 0);
                vo.l = mark[1];
                vo.c = unmark(line, mark);
                vo.sc = mark[0];
                vo.lc = mark[1];
                sentences.add(vo);
                english = null;
            }
        }
    }

    private static String join(String a, String b) {
        return a == null ? b : a + "</br>" + b;
    }

    /** Drops the braces, giving the start and length of the text between them ({-1, 0} if none). */
    private static String unmark(String s, int[] mark) throws Exception {
        int open = s.indexOf('{'), close = s.indexOf('}');
        if (open < 0) {
            mark[0] = -1;
            mark[1] = 0;
            return s;
        }
        if (close < open) throw new Exception("unclosed mark: " + s);
        mark[0] = open;
        mark[1] = close - open - 1;
        return s.substring(0, open) + s.substring(open + 1, close) + s.substring(close + 1);
    }
}
