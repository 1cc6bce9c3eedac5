package app.api;

import java.util.List;

import com.rentebex.vo.ExamVo;

import response.BaseResponse;

/** A page of exams with their passages. */
public class ExamListResponse extends BaseResponse {
	public List<ExamVo> exams;
}
