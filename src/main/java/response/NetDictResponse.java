package response;

import java.util.List;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.NetDictAddrVo;

/**
 * The dictionaries that can be downloaded. Each one's zip is kept at files/&lt;nd_code&gt;.zip
 * (filePath), where the download, the unzip and the delete find it.
 */
public class NetDictResponse extends BaseResponse {
	public List<NetDictAddrVo> addresses;

	@Override
	public void parse(String text) {
		super.parse(text);
		if (addresses != null)
			for (NetDictAddrVo vo : addresses)
				vo.filePath = RootApplication.filesDirPath + "/" + vo.nd_code + ".zip";
	}
}
