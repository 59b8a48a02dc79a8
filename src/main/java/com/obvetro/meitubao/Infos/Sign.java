/*
 * Holds one sign's path, a four-value position and a rotation. getJSON turns a list of these into
 * a JSON array of objects keyed signPath, signRotate and signPos.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sign implements Serializable {

	private String signPath;
	private double[] signPos;
	private float signRotate;

	/**
	 * Returns null for a null or empty list and whenever org.json throws, for example on a NaN
	 * coordinate. Entries whose signPos is null or not exactly four long are skipped, so signs
	 * with 4 and 3 values yield a one-element array.
	 */
	public static JSONArray getJSON(List<Sign> signs) {
		try {
			JSONArray signsJson = new JSONArray();
			if (signs != null && signs.size() > 0) {
				for (int i = 0; i < signs.size(); i++) {
					Sign sign = signs.get(i);
					double[] signPos = sign.getSignPos();
					if (signPos == null || signPos.length != 4) {
						continue;
					}
					JSONObject signJson = new JSONObject();
					signJson.put("signPath", sign.getSignPath());
					signJson.put("signRotate", sign.getSignRotate());
					JSONArray temp = new JSONArray();
					for (int j = 0; j < signPos.length; j++) {
						temp.put(signPos[j]);
					}
					signJson.put("signPos", temp);
					signsJson.put(signJson);
				}
				return signsJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public String getSignPath() {
		return signPath;
	}

	public double[] getSignPos() {
		return signPos;
	}

	public float getSignRotate() {
		return signRotate;
	}

	public void setSignPath(String signPath) {
		this.signPath = signPath;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show in getJSON output.
	 */
	public void setSignPos(double[] doubles) {
		this.signPos = doubles;
	}

	public void setSignRotate(float signRotate) {
		this.signRotate = signRotate;
	}

}
