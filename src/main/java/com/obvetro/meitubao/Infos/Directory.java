/*
 * Groups the media found in one scanned folder under that folder's path; the empty constructor
 * leaves both public fields null until assigned directly.
 */
package com.obvetro.meitubao.Infos;

import java.util.ArrayList;

/**
 *
 * 扫描到的目录
 * 例如 根据文件夹扫描到多张文件 即DIM文件夹，扫描到1.png 2.png 3.png
 */
public class Directory {

	public String directoryPath;//文件夹绝对路径
	public ArrayList<MediaInfo> medias;//全部的图片

	public Directory(String directoryPath, ArrayList<MediaInfo> medias) {
		super();
		this.directoryPath = directoryPath;
		this.medias = medias;
	}

	public Directory() {
		super();
	}

	@Override
	public String toString() {
		return "Directory [directoryPath=" + directoryPath + ", medias=" + medias + "]";
	}
}
