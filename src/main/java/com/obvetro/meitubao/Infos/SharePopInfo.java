/*
 * Pairs an int icon value with a name for one share entry, both set by the constructor.
 */
package com.obvetro.meitubao.Infos;

public class SharePopInfo {

	int ShareIcon;
	String ShareName;

	public SharePopInfo(int ShareIcon, String ShareName){
		this.ShareIcon = ShareIcon;
		this.ShareName = ShareName;
	}

	public int getShareIcon() {
		return ShareIcon;
	}

	public String getShareName() {
		return ShareName;
	}

	public void setShareIcon(int shareIcon) {
		// The lower-case parameter leaves ShareIcon naming the field.
		ShareIcon = shareIcon;
	}

	public void setShareName(String shareName) {
		ShareName = shareName;
	}
}
