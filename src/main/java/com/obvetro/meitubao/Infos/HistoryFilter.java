/*
 * Mutable history criteria whose fields start at -1 or empty text; reset() restores those starting
 * values for every field except tabType.
 */
package com.obvetro.meitubao.Infos;

public class HistoryFilter {

	public int tabType = 0;
	public String searchWords = ""; // 关键字搜索
	public long startTime = -1; // 开始时间
	public long endTime = -1; // 结束时间
	public String modle = ""; // 模式
	public String videomodle = ""; // 视频模式
	public int shape = -1; // 形状

	public void reset()
	{
		searchWords = "";
		startTime = -1;
		endTime = -1;
		modle = "";
        videomodle = "";
        shape = -1;
    }
}
