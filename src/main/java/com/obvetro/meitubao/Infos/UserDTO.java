/*
 * Maps only the JSON id field to a nullable Integer for Gson.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class UserDTO {
	@SerializedName("id")
	private Integer id;
}
