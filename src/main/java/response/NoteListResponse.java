package response;

import java.util.List;

import com.rentebex.vo.WordNoteVo;

/** A page of word notes. */
public class NoteListResponse extends BaseResponse {
	public List<WordNoteVo> list;
}
