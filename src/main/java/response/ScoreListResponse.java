package response;

import java.util.List;

import com.rentebex.vo.PrizeVO;

/** A page of the user's points, with their total. */
public class ScoreListResponse extends BaseResponse {
	public int total;
	public List<PrizeVO> items;
}
