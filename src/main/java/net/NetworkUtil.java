package net;

import response.BaseResponse;

/** The reply to a word-book restore: the saved backup text in body (net.WordBackup reads it). */
public class NetworkUtil extends BaseResponse {
	public String body;
}
