package response;

import java.util.List;

import com.rentebex.vo.FeedBackVO;

/** A page of the user's feedback with the replies. */
public class ListResponse extends BaseResponse {
	public List<FeedBackVO> list;
}
