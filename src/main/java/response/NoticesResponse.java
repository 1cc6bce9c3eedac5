package response;

import java.util.List;

import com.rentebex.vo.NoticeVO;

/** A page of notices. */
public class NoticesResponse extends BaseResponse {
	public List<NoticeVO> notices;
}
