package parser;

import com.rentebex.vo.WordNoteVo;

import response.BaseResponse;

/** A word's counts of books and notes, and the user's own note on it. */
public class NoteQueryResponse extends BaseResponse {
	public int bookCount;
	public int noteCount;
	public WordNoteVo note;
}
