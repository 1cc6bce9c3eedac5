package dictapi;

import java.util.List;

import com.rentebex.vo.GrammerVo;

import response.BaseResponse;

/** The grammar tree: groups with their subMenus. */
public class GrammerListResult extends BaseResponse {
	public List<GrammerVo> grammers;
}
