package userapi;

import com.rentebex.vo.GlbUserItem;

import response.BaseResponse;

/** The reply to a login: the account. */
public class LoginResult extends BaseResponse {
	public GlbUserItem data;
}
