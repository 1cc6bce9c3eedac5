package parser;

import response.BaseResponse;

/** The reply to a new note: the id the server gave it. */
public class AddNoteResult extends BaseResponse {
	public int noteId;
}
