package protocol;

import java.util.List;

import com.rentebex.vo.WxArticleAccountVO;

import response.BaseResponse;

/** A page of article accounts. */
public class AccountListResponse extends BaseResponse {
	public List<WxArticleAccountVO> items;
}
