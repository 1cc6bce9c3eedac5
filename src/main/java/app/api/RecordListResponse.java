package app.api;

import java.util.List;

import com.rentebex.vo.PassageByTypeVo;

import response.BaseResponse;

/** A page of the user's exam records or mistakes. */
public class RecordListResponse extends BaseResponse {
	public List<PassageByTypeVo> records;
}
