/*
 * Pairs one original text fragment with its pinyin, both set together by init.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

/**
 * 搜索的基本单元，由该类的实例组成SearchUnit类
 */
public class SearchBaseUnit implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mOriginalString;
    private String mPinyin;

    /**
     * Both values stay null until this runs.
     */
    public void init(String originalString, String pinyin) {
        mOriginalString = originalString;
        mPinyin = pinyin;
    }

    public String getOriginalString() {
        return mOriginalString;
    }

    public String getPinyin() {
        return mPinyin;
    }
}
