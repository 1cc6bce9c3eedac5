package upload;

import response.BaseResponse;

/** The reply to an image upload: the image is at host + path. */
public class AvatarUploadResponse extends BaseResponse {
	public String host;
	public String path;
}
