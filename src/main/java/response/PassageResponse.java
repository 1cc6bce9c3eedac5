package response;

import java.util.List;

import com.rentebex.vo.OptionVo;
import com.rentebex.vo.PassageVo;

/** One exam passage with its questions, and the shared option pool of a cloze passage. */
public class PassageResponse extends BaseResponse {
	public PassageVo passage;
	public List<OptionVo> options;
}
