package response;

import com.rentebex.vo.NetBookVo;

/** The details of one online book. */
public class BookDetailResponse extends BaseResponse {
	public NetBookVo data;
}
