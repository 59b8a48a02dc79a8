/*
 * Maps a type code to a size label and two Android resource ids, one for an image and one for a
 * display name. All are fixed in the constructor and only getters are offered.
 */
package com.obvetro.meitubao.Infos;

import com.obvetro.meitubao.R;

import java.io.Serializable;

public class IDPhotoSize implements Serializable {

	private int type;
	private String value;
	private int resId;
	private int nameResId;

	/**
	 * Only 0, 1 and 2 are handled; any other type leaves value null and both resource ids at 0.
	 * For example, type 1 gives "35*49mm".
	 */
	public IDPhotoSize(int type) {
		this.type = type;
		if (type == 0) {
			this.value = "25*35mm";
			this.resId = R.mipmap.selectsize_one_cun;
			this.nameResId = R.string.selectsize_menu_one;
		} else if (type == 1) {
			this.value = "35*49mm";
			this.resId = R.mipmap.selectsize_two_cun;
			this.nameResId = R.string.selectsize_menu_two;
		} else if (type == 2){
			//身份证证件照尺寸：26mm*32mm
			this.value = "26*32mm";
			this.resId = R.mipmap.selectsize_shenfenzheng;
			this.nameResId = R.string.selectsize_menu_idphoto;
		}
	}


	public int getNameResId() {
		return nameResId;
	}

	public int getResId() {
		return resId;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
