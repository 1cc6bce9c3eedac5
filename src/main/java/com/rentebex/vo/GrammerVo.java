/*
 * A grammar entry with title and HTML, holding child entries of the same type in subMenus.
 */
package com.rentebex.vo;

import java.util.List;

public class GrammerVo extends VO{
    public int g_id;
    public String g_title;
    public String g_html;
    public int parent_id;
    public List<GrammerVo> subMenus;
}
