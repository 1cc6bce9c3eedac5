/*
 * Server reply whose items list BaseResponse.parse fills from the "items" key.
 */
package protocol;

import java.util.List;

import com.rentebex.vo.WxArticleVO;

import response.BaseResponse;

/** A page of articles. */
public class ArticleListResponse extends BaseResponse {
	public List<WxArticleVO> items;
}
