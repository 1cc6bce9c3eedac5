/*
 * Lays out and draws one page of a chapter whose text is held as raw bytes, so page bounds
 * (readStart, readEnd) are byte offsets into chapterBytes. loadChapter must run first; it fills
 * chapterBytes and sets an empty page at a position. nextPage, prevPage and refreshForward then
 * rebuild the lines list, wrapping text to textWidth, and report the first bookmark on the page
 * through the handler. draw then renders those lines onto a bitmap, underlining any selection and
 * saved words by mapping their byte ranges to pixel positions.
 */
package app.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentebex.utils.StringUtils;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.BookWordVo;
import com.rentebex.vo.ChapterVo;
import com.rentebex.vo.MarkVo;
import com.rentebex.vo.SectionVo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * PageRenderer used to render a page.
 *
 * @see android.graphics.Canvas
 */
public class PageRenderer {

    /**
     * Shared renderer; each create call replaces it, and recycle clears it.
     */
    private static PageRenderer instance;
    private String charset = "utf-8";

    public Bitmap background = null;
    public BookVo book;
    public ChapterVo chapter;
    public Paint textPaint;
    /**
     * Holds MarkVo entries whose readedPosition is a byte offset compared with the page bounds.
     */
    public List marks;
    /**
     * Holds BookWordVo entries whose start and end are byte offsets, underlined by draw when
     * wholly on the page.
     */
    public List words;
    public float textWidth;
    public int textSize = 20; //size=20px
    public int lineSpacing = 8; //Line gap, also known as leading gap.
    public int lineHeight = 20 + 8; //Line height, equaling the sum of text size and line gap.

    public int marginTop = 30; //The distance between page text and top of the screen
    public int marginLeft = 40; //The distance between page text and left of the screen

    private float contentHeight;
    public int baseline;        //The distance between base line and top.
    public int readStart = 0;  //start position from a chapter
    public int readEnd = 0; //End position in a chapter

    public int linesPerPage; //Number of lines per page
    public Vector<String> lines = new Vector(); //Saving the line contents of a page

    public boolean hasSelection = false;
    public int selectionStart = 0;
    public int selectionLength = 0;

    private Canvas canvas = new Canvas();
    private Paint highlightPaint;
    private Handler handler;
    /**
     * Full-page rectangle that the background bitmap is scaled into.
     */
    RectF bounds;
    /**
     * Text of the current chapter, indexed by the same byte offsets as readStart and readEnd.
     */
    private byte[] chapterBytes;

    private PageRenderer(int width, int height, Handler handler) {
        bounds = new RectF(0, 0, width, height);
        this.handler = handler;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        highlightPaint = new Paint();
        highlightPaint.setColor(0x990099FF);
        highlightPaint.setStrokeWidth(2);
        highlightPaint.setStyle(Paint.Style.STROKE);

        // Margins apply on both sides, so a 480-pixel-wide page leaves 400 pixels for text.
        textWidth = width - (marginLeft * 2);
        contentHeight = height - (marginTop * 2);

        // Runs last because linesPerPage depends on contentHeight computed just above.
        applyTextSize(textSize);
    }

    public static PageRenderer getInstance() {
        return instance;
    }

    public static PageRenderer create(int width, int height, Handler handler) {
        instance = new PageRenderer(width, height, handler);
        return instance;
    }

    /**
     * Sends message 2 with the id and list index of the first mark inside [readStart, readEnd).
     * With marks at 100 and 500 and a page spanning 400 to 800, it sends the second mark's id and
     * pos 1. With no mark on the page, it sends -1 and the list size.
     */
    private void notifyMarkPosition() {

        int size = marks.size();
        MarkVo markVo = null;
        // stays equal to size when no mark lies on the current page
        int pos = size;
        for (int i = 0; i < size; i++) {
            MarkVo mk = (MarkVo) marks.get(i);
            if (mk.readedPosition >= readStart && mk.readedPosition < readEnd) {
                markVo = mk;
                pos = i;
                break;
            }
        }
        Message message = new Message();
        Bundle b = new Bundle();
        int id = markVo == null ? -1 : markVo.id;
        b.putInt("markid", id);
        b.putInt("pos", pos);
        message.setData(b);
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * Re-lays out the page from its current start, for use after metrics such as text size change.
     */
    public void refreshForward() {
        readEnd = readStart;
        layoutForward();
        notifyMarkPosition();
    }


    /**
     * Uses the page's first wrapped line as a title, or a fixed placeholder when the page is empty
     * or that line is empty.
     */
    public String getTitle() {
        if (lines.size() <= 0)
            return "未命名标签";
        String tit = (String) lines.get(0);
        if (StringUtils.isEmpty(tit))
            return "未命名标签";
        return tit;
    }

    public int getChapterLength() {
        return chapter.eLenght;
    }

    /**
     * Returns the first section whose end lies beyond the offset, falling back to the last one
     * when the offset is past every section.
     */
    public SectionVo findSection(int readEnd) {

        for (int i = 0; i < chapter.sectionCount; i++) {
            SectionVo section = chapter.sectionList.get(i);
            if (readEnd < section.eEnd) {
                return section;
            }
        }

        return chapter.sectionList.get(chapter.sectionCount - 1);
    }

    /**
     * Returns true without changing state when the page already reaches the chapter end. Otherwise
     * the new page starts where the old one ended.
     */
    public boolean nextPage() {
        if (readEnd >= chapter.eLenght)
            return true;

        readStart = readEnd;
        layoutForward();
        notifyMarkPosition();
        return false;
    }

    /**
     * Drawing the page records.
     */
    public void draw(Bitmap bitmap) {
        canvas.setBitmap(bitmap);
        if (lines.size() <= 0) {
            return;
        }
        List<BookWordVo> words2 = new ArrayList<>();
        int size = words.size();
        for (int i = 0; i < size; i++) {
            BookWordVo wo = (BookWordVo) words.get(i);
            // Only words lying wholly inside the page are kept.
            if (wo.start >= readStart && wo.end < readEnd) {
                words2.add(wo);
            }
        }

        //Drawing background.
        canvas.drawBitmap(background, null, bounds, null);

        //Drawing text
        int offsetY = marginTop;
        // Tracks the byte offset where each drawn line starts, so underline ranges can be clipped
        // per line.
        int bytePos = readStart;
        for (Object line : lines) {
            offsetY += lineHeight;
            canvas.drawText((String) line, marginLeft, offsetY, textPaint);

            int end = 0;
            try {
                // Byte lengths match the stored text because layout swaps each newline byte for a
                // space byte.
                end = ((String)line).getBytes("utf-8").length + bytePos;
            } catch (Exception ex) {

            }
            if (selectionStart >= 0 && selectionLength > 0) {
                int SEL_END = selectionStart + selectionLength;
                if (SEL_END >= bytePos && selectionStart <= end) {
                    highlightPaint.setColor(0x990000FF);
                    // Clips the selection to this line. With the line at bytes 100 to 130 and a
                    // selection of 20 bytes from 120, it measures bytes 20 to 30 of the line.
                    int[] ret = measureRange((String) line, (selectionStart < bytePos ? bytePos : selectionStart) - bytePos, (SEL_END > end ? end : SEL_END) - bytePos);
                    canvas.drawLine(ret[0], offsetY + baseline - 1, ret[1], offsetY + baseline - 1, highlightPaint);
                    selectionStart = 0;
                    selectionLength = 0;
                }
            }

            highlightPaint.setColor(0x990099FF);

            for (int i = 0; i < words2.size(); i++) {
                BookWordVo wo = words2.get(i);
                int bs = wo.start;
                int be= wo.end;
                if (be < bytePos || bs > end)
                    continue;
                int[] ret = measureRange((String) line, (bs < bytePos ? bytePos : bs) - bytePos, (be > end ? end : be) - bytePos);
                // Word underlines sit one pixel above the selection underline and use a different
                // color.
                canvas.drawLine(ret[0], offsetY + baseline - 2, ret[1], offsetY + baseline - 2, highlightPaint);
            }

            bytePos = end;
        }
    }

    /**
     * Reads the chapter's cStart/cLenght region, which differs from the eStart/eLenght text that
     * loadChapter pages through.
     */
    public byte[] readChapterBytes() throws IOException {
        chapter = book.getReadChapterVo();
        RandomAccessFile raf = new RandomAccessFile(book.file, "r");
        try {
            raf.seek(chapter.cStart);
            byte[] data = new byte[chapter.cLenght];
            raf.read(data);
            return data;
        } finally {
            raf.close();
        }
    }

    public void loadChapter(int readPos) throws IOException {
        chapter = book.getReadChapterVo();
        RandomAccessFile raf = new RandomAccessFile(book.file, "r");
        try {
            // In the translated case no seek follows the section info, so the text is read from
            // the bytes right after that block.
            if (book.isTranslate != 1) {
                raf.seek(chapter.eStart);
            } else {
                raf.seek(chapter.sectionInfoStart);
                byte[] infobs = new byte[chapter.sectionInfoLen];
                raf.read(infobs);
                chapter.readSectionInfo(infobs);
            }
            chapterBytes = new byte[chapter.eLenght];
            raf.read(chapterBytes);
        } finally {
            raf.close();
        }

        // Clamps the position into [0, eLenght] and starts an empty page there; eLenght is the
        // chapter's end, from which paging back shows its last page.
        if (readPos < 0)
            readPos = 0;
        if (readPos > chapter.eLenght)
            readPos = chapter.eLenght;
        readEnd = readPos;
        readStart = readPos;
    }

    /**
     * Fills up to linesPerPage wrapped lines starting at readEnd, advancing readEnd past every
     * byte consumed.
     */
    protected void layoutForward() {
        lines.clear();

        if (readEnd > chapter.eLenght)
            readEnd = chapter.eLenght;

        String line = "";
        while (lines.size() < linesPerPage && readEnd < chapter.eLenght) {
            byte[] lineByte = readLineForward(readEnd);
            readEnd += lineByte.length;

            try {
                line = new String(lineByte, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Replacements keep byte counts unchanged: two bytes become two spaces and one byte
            // becomes one space, so offsets stay aligned with chapterBytes.
            if (line.indexOf("\r\n") != -1)
                line = line.replaceAll("\r\n", "  ");
            else if (line.indexOf("\n") != -1)
                line = line.replaceAll("\n", " ");

            if (line.length() == 0)
                lines.add(line);

            while (line.length() > 0) {
                //Get the character count of the line
                int nSize = textPaint.breakText(line, true, textWidth, null);
                try {
                    // When the whole remainder fits, nSize equals the length and charAt throws;
                    // the empty catch then keeps nSize. A break inside a word is moved back to a
                    // word boundary.
                    if (Character.isLetter(line.charAt(nSize)))
                        nSize = StringUtils.findWordBreak(line, nSize - 1);
                } catch (Exception ex) {

                }
                lines.add(line.substring(0, nSize));
                line = line.substring(nSize);
                if (lines.size() >= linesPerPage) {
                    break;
                }
            }
            // When the page fills mid-paragraph, the unshown remainder's bytes are given back.
            // Showing 200 bytes of a 300-byte paragraph moves readEnd back 100, so the next page
            // resumes there.
            if (line.length() != 0) {
                try {
                    readEnd -= line.getBytes(charset).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the page ending at readStart by prepending whole paragraphs, each fully wrapped,
     * until the page is full or the chapter start is reached.
     */
    protected void layoutBackward() {
        lines.clear();

        if (readStart < 0)
            readStart = 0;

        String line = "";
        while (lines.size() < linesPerPage && readStart > 0) {
            byte[] lineByte = findPreviousLine(readStart);
            readStart -= lineByte.length;

            try {
                line = new String(lineByte, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            line = line.replaceAll("\r\n", "  ").replaceAll("\n", " ");

            if (line.length() == 0) {
                lines.add(0, line);
                continue;
            }

            Vector row = new Vector();
            while (line.length() > 0) {
                //Get the character count of the line
                int nSize = textPaint.breakText(line, true, textWidth, null);
                try {
                    if (Character.isLetter(line.charAt(nSize)))
                        nSize = StringUtils.findWordBreak(line, nSize - 1);
                } catch (Exception ef) {

                }
                row.add(line.substring(0, nSize));

                line = line.substring(nSize);
            }
            lines.addAll(0, row);
        }
        // Overshoot is trimmed from the top. With 20 lines per page and 23 gathered, three lines
        // are dropped and readStart advances by their bytes, so the page still ends at the old
        // readStart.
        while (lines.size() > linesPerPage) {
            try {
                readStart += ((String) lines.get(0)).getBytes(charset).length;
                lines.remove(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 渲染上一页内容.
     */
    public boolean prevPage() {

        // Returns true at the chapter start. Otherwise the new page ends where the current one
        // began.
        if (readStart <= 0) {
            readStart = 0;    //If is already to the top, then return the top.
            return true;
        }

        readEnd = readStart;

        layoutBackward();
        notifyMarkPosition();

        return false;
    }

    /**
     * Returns the paragraph ending at position. The newline just before position is skipped
     * because it ends that paragraph. For "ab\ncd\n" and position 6 the result is "cd\n". With no
     * earlier newline, the paragraph runs from byte 0.
     */
    protected byte[] findPreviousLine(int position) {
        int sStart = position - 1;
        int e = sStart;
        while (sStart > 0) {
            byte b = chapterBytes[sStart];
            if (b == '\n') {
                if (sStart != e) {
                    sStart++;
                    break;
                }
            }
            sStart--;
        }
        if (sStart < 0) {
            sStart = 0;
        }
        int size = position - sStart;
        byte[] buf = new byte[size];
        for (int i = 0; i < size; i++) {
            buf[i] = chapterBytes[sStart + i];
        }
        return buf;
    }


    /**
     * Copies from bs through the first newline inclusive, or to the chapter end. For "ab\ncd" from
     * 0 the result is "ab\n".
     */
    protected byte[] readLineForward(int bs) {
        int sEnd = bs;

        while (sEnd < chapter.eLenght && chapterBytes[sEnd++] != '\n') {
        }
        int size = (sEnd - bs);
        byte[] buf = new byte[size];
        for (int i = 0; i < size; i++) {
            buf[i] = chapterBytes[bs + i];
        }
        return buf;
    }


    /**
     * After this, getInstance returns null until create is called again.
     */
    public void recycle() {
        try {
            if (background != null) {
                background.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        instance = null;
    }

    /**
     * Converts byte offsets within a line to x pixels: the UTF-8 prefix up to each offset is
     * measured and marginLeft is added. It returns {0, 0} on any failure.
     */
    public int[] measureRange(String text, int fromByte, int toByte) {
        try {
            //Calculating start position
            int[] ret = new int[2];
            float[] measuredWidth = new float[]{3};
            textPaint.breakText(new String(text.getBytes("utf-8"), 0, fromByte), true, textWidth, measuredWidth);
            ret[0] = (int)measuredWidth[0] + marginLeft;

            //Calculating end position
            textPaint.breakText(new String(text.getBytes("utf-8"), 0, toByte), true, textWidth, measuredWidth);
            ret[1] = (int)measuredWidth[0] + marginLeft;
            return ret;
        } catch (Exception ex) {
            return new int[]{0, 0};
        }
    }

    public void setBook(BookVo book) {
        this.book = book;
    }

    /**
     * Existing lines are not rewrapped here. With size 20, spacing 8 and contentHeight 740,
     * lineHeight is 28 and linesPerPage is 26.
     */
    public void applyTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        baseline = (int) fm.bottom;
        lineHeight = textSize + lineSpacing;
        linesPerPage = (int) (contentHeight / lineHeight);
    }
}
