/*
 * Groups SearchBaseUnit pieces with a pinyin flag and a start position, both set together by
 * setPinyinAndStartPos.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来进行搜索的单元，包含SearchBaseUnit列表
 */
public class SearchUnit implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<SearchBaseUnit> mCountryBaseUnits;

    private boolean mPinyin;
    private int mStartPosition;

    public SearchUnit() {
        // The list begins empty and callers add to it through getCountryBaseUnits().
        mCountryBaseUnits = new ArrayList<SearchBaseUnit>();
    }

    public void setPinyinAndStartPos(boolean pinyin, int startPosition) {
        mPinyin = pinyin;
        mStartPosition = startPosition;
    }

    public List<SearchBaseUnit> getCountryBaseUnits() {
        return mCountryBaseUnits;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public boolean isPinyin() {
        return mPinyin;
    }

    /**
     * Returns the same field as isPinyin().
     */
    public boolean ismPinyin() {
        return mPinyin;
    }
}
