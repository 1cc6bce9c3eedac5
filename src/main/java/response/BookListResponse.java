package response;

import java.util.List;

import com.rentebex.vo.NetBookVo;

/** A page of the online book library. */
public class BookListResponse extends BaseResponse {
	public List<NetBookVo> data;
}
