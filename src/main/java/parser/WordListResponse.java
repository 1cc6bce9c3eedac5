package parser;

import java.util.List;

import com.rentebex.vo.BookPositionVo;

import response.BaseResponse;

/** A word's positions in one book. */
public class WordListResponse extends BaseResponse {
	public List<BookPositionVo> words;
}
