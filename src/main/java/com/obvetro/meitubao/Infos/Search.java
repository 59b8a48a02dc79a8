/*
 * Represents one searchable entry, a name and a code with a list of SearchUnit pieces, plus the
 * result of the latest match against it. setMatchResult records the match type, the matched text
 * and the match positions. The two static comparators then order entries either by sort key or by
 * where and how long the match was. setSortkey must run before sorting with mSortkeyComparator,
 * and setMatchResult must run before mSearchComparator.
 */
package com.obvetro.meitubao.Infos;

import com.obvetro.meitubao.utils.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Search implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mCode;
    /**
     * Starts empty in the constructor and is filled by callers through getCountryUnits().
     */
    private List<SearchUnit> mCountryUnits;
    private String mName;
    private StringBuffer mMatchWords;
    private List<Integer> mMatchPositions;

    /**
     * Stays Null until setMatchResult stores another type.
     */
    private MatchType mMatchType = MatchType.Null;
    private String mSortkey;

    private String mSingleSortkey;

    public Search(String name, String code) {
        mName = name;
        mCode = code;
        mCountryUnits = new ArrayList<SearchUnit>();
    }

    public String getCode() {
        return mCode;
    }

    public List<SearchUnit> getCountryUnits() {
        return mCountryUnits;
    }

    public List<Integer> getMatchPositions() {
        return mMatchPositions;
    }

    public MatchType getMatchType() {
        return mMatchType;
    }

    public StringBuffer getMatchWords() {
        return mMatchWords;
    }

    public String getName() {
        return mName;
    }

    public String getSingleSortkey() {
        return mSingleSortkey;
    }

    // 设置匹配结果
    public void setMatchResult(MatchType matchType, StringBuffer matchWords, List<Integer> positions) {
        mMatchType = matchType;
        mMatchWords = matchWords;
        mMatchPositions = positions;
    }

    public void setSortkey(String sortkey) {
        mSortkey = sortkey;
        // The single sort key is derived from the full key through TextUtil.getSortLetter, so the
        // two always change together.
        mSingleSortkey = TextUtil.getSortLetter(sortkey);
    }

    /** 匹配类型 */
    public enum MatchType {

        Null, Name, Code, Pinyin
    }

    /** 根据排序关键字的比较器 */
    public static Comparator<Search> mSortkeyComparator = new Comparator<Search>() {

        @Override
        public int compare(Search search1, Search search2) {
            // Any exception, for example a NullPointerException from a null mSortkey, is printed
            // and the pair counts as equal (0).
            try {
                if ((search1.mSortkey).compareTo(search2.mSortkey) > 0)
                    return 1;
                else if ((search1.mSortkey).compareTo(search2.mSortkey) < 0)
                    return -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    /** 根据匹配位置和匹配长度进行比较的比较器 */
    public static Comparator<Search> mSearchComparator = new Comparator<Search>() {

        @Override
        public int compare(Search lhs, Search rhs) {
            try {
                // The earlier first match position sorts first. A match at 0 comes before one at
                // 2, because 0 - 2 < 0 gives -1.
                int subResult = lhs.getMatchPositions().get(0) - rhs.getMatchPositions().get(0);
                if (subResult > 0)
                    return 1;
                else if (subResult < 0)
                    return -1;
                // At equal positions the longer match sorts first. A left match of 3 characters
                // against a right one of 5 gives 5 - 3 > 0, so 1, and the left entry goes after
                // the right.
                if ((rhs.getMatchWords().length() - lhs.getMatchWords().length()) > 0)
                    return 1;
                else if ((rhs.getMatchWords().length() - lhs.getMatchWords().length()) < 0)
                    return -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };
}
