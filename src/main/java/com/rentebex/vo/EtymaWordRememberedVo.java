/*
 * Holds a remembered status for an etyma and word pair, both given by source id.
 */
package com.rentebex.vo;

public class EtymaWordRememberedVo extends VO{
	public int ewr_id;
	public int etyma_src_id;
	public int word_src_id;
	public int status;
}
