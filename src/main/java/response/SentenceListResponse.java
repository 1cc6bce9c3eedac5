package response;

import java.util.List;

import com.rentebex.vo.Sentence1VO;

/** The example sentences of a word. */
public class SentenceListResponse extends BaseResponse {
	public List<Sentence1VO> sentences;
}
