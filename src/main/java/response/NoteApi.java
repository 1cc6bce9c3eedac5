package response;

/** The plain reply of a request that only reports success: code and message. */
public class NoteApi extends BaseResponse {

	/** Parses the reply to a delete and tells whether the server did it. */
	public boolean checkDelete(String text) {
		parse(text);
		return code == 1;
	}
}
