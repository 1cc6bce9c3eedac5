package parser;

import java.util.List;

import com.rentebex.vo.NewsVO;

import response.BaseResponse;

/** A page of daily-reading articles. */
public class NewsListResponse extends BaseResponse {
	public List<NewsVO> list;
}
