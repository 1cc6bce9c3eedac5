package parser;

import java.util.List;

import com.rentebex.vo.BookIdNameVo;

import response.BaseResponse;

/** The books that use a word. */
public class WordBooksResponse extends BaseResponse {
	public List<BookIdNameVo> books;
}
