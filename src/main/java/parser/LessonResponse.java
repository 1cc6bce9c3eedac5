/*
 * Server reply whose lessons list BaseResponse.parse fills from the "lessons" key.
 */
package parser;

import java.util.List;

import com.rentebex.vo.BookLessonVo;

import response.BaseResponse;

/** A page of textbooks. */
public class LessonResponse extends BaseResponse {
	public List<BookLessonVo> lessons;
}
