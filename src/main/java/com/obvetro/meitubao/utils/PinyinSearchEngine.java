/*
 * Matches a query against a country-code table read once from the database, by name substring, by
 * the pinyin of each name unit, or by area code, and builds highlighted text for results. The
 * first getInstance loads every countrycode row into searchList. search checks each entry, using
 * matchAnyUnit for pinyin, which tries matchRecursive from each SearchUnit in turn. matchRecursive
 * consumes the query from the front while recording matched characters and their positions,
 * backtracking on failure. Pinyin matches come first, then name and code matches, each group
 * sorted by Search.mSearchComparator. highlightMatch and highlightByIndexes turn match positions
 * into font-tagged HTML.
 */
package com.obvetro.meitubao.utils;

import android.database.Cursor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.obvetro.meitubao.Infos.Search;
import com.obvetro.meitubao.Infos.SearchBaseUnit;
import com.obvetro.meitubao.Infos.SearchUnit;
import com.obvetro.meitubao.database.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinSearchEngine {


    /**
     * Set only by getInstance; the public field can still be read before the first call, when it
     * is null.
     */
    public static PinyinSearchEngine instance;

    /**
     * 单例模式获取搜索引擎实例
     * @return 搜索引擎实例
     */
    public static synchronized PinyinSearchEngine getInstance() {
        if (instance == null) {
            instance = new PinyinSearchEngine();
            /********* 以下搜索引擎初始化，初始化一次即可 *********/
            pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  // 不带音调
            // 词汇表：countrycode 表每行一个 Search(国家, 区号)
            instance.searchList = new ArrayList<Search>();
            // The projection order fixes getString(0) as the country name and getString(1) as the
            // area code for each Search.
            Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query("countrycode", new String[]{"country", "areacode"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                instance.searchList.add(new Search(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return instance;
    }

    // 拼音输出格式
    public static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();


    // 搜索引擎词汇表内实体
    public List<Search> searchList;



    /**
     * Returns null when either input is null or when the match is not found even with spaces and
     * dashes ignored. A direct substring hit wraps its first occurrence in one font tag; otherwise
     * each matched position in the stripped text is mapped back to the source. The color int is
     * written into the tag as its decimal value.
     */
    public static Spanned highlightMatch(String sourceStr, String matchStr, int color) {

        if(sourceStr==null || matchStr==null){
            return null;
        }

        int index = sourceStr.indexOf(matchStr);
        if( index<0 ) {

            // Records the position of every '-' and ' ' in the source.
            List<Integer> listAfter = new ArrayList<Integer>();
            for (int i=0; i<sourceStr.length(); ++i) {
                String s = sourceStr.substring(i, i+1);
                if( s.equals("-") || s.equals(" ") ){
                    listAfter.add(i);
                }
            }
            // The mapping below assumes strippedStr is sourceStr without exactly the recorded
            // characters.
            String strippedStr = TextUtil.removeSpacesAndDashes(sourceStr);
            // 创建映射关系，用于处理间隔符带来的位移变化
            Map<Integer, Integer> mapping = new HashMap<>();
            int originalIndex = 0;
            // Example: for "a-b c" the recorded positions are 1 and 3, and stripped "abc" maps 0
            // to 0, 1 to 2 and 2 to 4.
            for (int i=0; i<strippedStr.length(); ++i) {
                while(listAfter.contains(originalIndex)){
                    originalIndex+=1;
                }
                mapping.put(i, originalIndex);
                originalIndex+=1;
            }
            index = strippedStr.indexOf(matchStr);
            if( index<0 ) {
                return null;
            }
            // Continuing the example, a match of "bc" at stripped index 1 highlights source
            // indexes 2 and 4.
            List<Integer> actualList = new ArrayList<Integer>();
            for (int j=index; j<index+matchStr.length(); ++j){
                actualList.add(mapping.get(j));
            }
            return highlightByIndexes(sourceStr, actualList, color);
        } else {
            // Only the first occurrence is highlighted; later repeats stay plain.
            int keyWordLen = matchStr.length();
            String s1 = sourceStr.substring(0, index);
            int keyWordLast = index + keyWordLen;
            String s2 = sourceStr.substring(keyWordLast, sourceStr.length());
            String t = s1 + "<font color=" + color + " >" + sourceStr.substring(index, keyWordLast) + "</" + "font>" + s2;
            return Html.fromHtml(t);
        }
    }

    /**
     * Wraps each character whose index is listed in its own font tag and copies every other
     * character as it is; listed indexes outside the content have no effect.
     */
    public static Spanned highlightByIndexes(String content, List<Integer> indexes, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (content == null || indexes == null) {
            return null;
        }
        StringBuffer sbMark = new StringBuffer();
        String tempStr = "";
        for (int i = 0; i < content.length(); ++i) {
            if (indexes.contains((Integer) i)) {
                tempStr = content.substring(i, i+1);
                sbMark.append("<font color=" + color + " >" + tempStr + "</" + "font>");
            } else {
                sbMark.append(content.substring(i, i+1));
            }
        }
        return Html.fromHtml(sbMark.toString());
    }


    /**
     * 搜索匹配项 —— 递归
     * @param searchUnits 搜索单元
     * @param index 匹配搜索单元下标
     * @param keyWordSubscript 搜索单元内拼音下标
     * @param searchStr 被搜索的名称
     * @param keyWordStr 未匹配部分 输出
     * @param hasMatched 已匹配部分 输出
     * @param matchedKeyWordIndexs 已匹配下标（对应被搜索的名称）
     * @return 是否匹配到了
     */
    public final boolean matchRecursive(List<SearchUnit> searchUnits, int index, int keyWordSubscript, String searchStr, StringBuffer keyWordStr,
                                   StringBuffer hasMatched, List<Integer> matchedKeyWordIndexs) {
        // Null inputs give false. The call succeeds once keyWordStr, the unconsumed query, is
        // empty; otherwise it matches its front against pinyin variant keyWordSubscript of unit
        // index. Every path that returns false first restores keyWordStr, hasMatched and
        // matchedKeyWordIndexs to their state on entry, so callers can try another option without
        // cleanup.
        if (searchUnits == null || searchStr == null || keyWordStr == null
                || hasMatched == null) {
            return false;
        }
        String key = keyWordStr.toString();
        if (key.length() > 0) {
            // Running out of units while query text remains means no match.
            if (index < searchUnits.size()) {
                SearchUnit mill = searchUnits.get(index);
                // 触底了，没有可以继续添加的单元了，这里返回
                if (keyWordSubscript >= mill.getCountryBaseUnits().size()) {
                    return false;
                }
                // 取当前搜索单元中下标对应的拼音进行匹配
                String pinyinLawPinyin = ((SearchBaseUnit) (mill.getCountryBaseUnits().get(keyWordSubscript))).getPinyin();
                // A pinyin unit stands for the single character at its start position in
                // searchStr, so one character and one index are recorded per unit.
                if(mill.isPinyin()){//是拼音法

                    // Tries each prefix of the pinyin that the query starts with, shortest first,
                    // so an initial alone can stand for a syllable. Example: pinyin "zhong" with
                    // query "zgu": "z" matches and "gu" must match from the next unit; if that
                    // fails, "zh" is not a prefix of the query and the loop stops.
                    int from = 0;
                    while (from < pinyinLawPinyin.length()) {
                        from++;
                        if (key.startsWith(pinyinLawPinyin.substring(0, from))) {
                            // 匹配到拼音法密铺了，可以去掉前 from 个字符了
                            keyWordStr.delete(0, from);
                            // 保存 拼音开始位置
                            int startPosition = mill.getStartPosition();
                            // 保存 当前中文，因为中文一个字符就是一个对象，所以只需要保存 当前字符 就行
                            hasMatched.append(searchStr.charAt(startPosition));
                            // 保存当前中文对应于搜索词的下标，因为中文一个字符就是一个对象，所以只需要记录 开始位置 就行
                            matchedKeyWordIndexs.add(startPosition);
                            if (true == matchRecursive(searchUnits, index + 1, 0, searchStr, keyWordStr, hasMatched, matchedKeyWordIndexs)) {
                                return true;
                            } else {
                                // 回溯
                                keyWordStr.insert(0, pinyinLawPinyin.substring(0, from));
                                hasMatched.deleteCharAt(hasMatched.length() - 1);
                                // 回溯
                                matchedKeyWordIndexs.remove(matchedKeyWordIndexs.size() - 1);
                            }
                        } else {
                            break;
                        }
                    }
                    // When every prefix of this variant fails, the next variant of the same unit
                    // is tried.
                    if (matchRecursive(searchUnits, index, keyWordSubscript + 1, searchStr,
                            keyWordStr, hasMatched, matchedKeyWordIndexs)) {
                        return true;
                    }
                }else{//非拼音法
                    // The whole remaining query lies at the start of this unit, which ends the
                    // match. Example: unit "land" at position 3 with remaining query "la" records
                    // indexes 3 and 4.
                    if (pinyinLawPinyin.startsWith(key)) {
                        // 匹配到非拼音法密铺了，直接加，然后处理完了此轮密铺
                        int startPosition = 0;
                        startPosition+=mill.getStartPosition();
                        // The assignment inside substring moves startPosition to the end of the
                        // span, so the loop below counts back over it.
                        hasMatched.append(searchStr.substring(startPosition, startPosition = startPosition + key.length()));
                        for (int i=startPosition-key.length();i<startPosition;i++){
                            matchedKeyWordIndexs.add(i);
                        }
                        // 处理完了此轮密铺，清空未匹配部分，结束递归处理
                        keyWordStr.delete(0, keyWordStr.length());
                        return true;
                    } else if (key.startsWith(pinyinLawPinyin)) {
                        int startPosition = mill.getStartPosition();
                        // 匹配到整个单元了，去掉已匹配的部分
                        keyWordStr.delete(0, pinyinLawPinyin.length());
                        hasMatched.append(searchStr.substring(startPosition, startPosition = startPosition + pinyinLawPinyin.length()));
                        for (int i=startPosition-pinyinLawPinyin.length();i<startPosition;i++){
                            matchedKeyWordIndexs.add(i);
                        }
                        if (true == matchRecursive(searchUnits, index + 1, 0, searchStr, keyWordStr, hasMatched, matchedKeyWordIndexs)) {
                            return true;
                        } else {
                            // 回溯
                            keyWordStr.insert(0, pinyinLawPinyin);
                            hasMatched.delete(hasMatched.length() - pinyinLawPinyin.length(), hasMatched.length());
                            // 回溯
                            for (int i = 0; i < pinyinLawPinyin.length(); i++) {
                                matchedKeyWordIndexs.remove(matchedKeyWordIndexs.size() - 1);
                            }
                        }
                    } else if (hasMatched.length() <= 0) {
                        // 匹配到非拼音法密铺了，直接加，然后处理完了此轮密铺
                        if(pinyinLawPinyin.contains(key)){

                            int startPosition = pinyinLawPinyin.indexOf(key);
                            startPosition+=mill.getStartPosition();
                            hasMatched.append(searchStr.substring(startPosition, startPosition = startPosition + key.length()));
                            for (int i=startPosition-key.length();i<startPosition;i++){
                                matchedKeyWordIndexs.add(i);
                            }
                            // 处理完了此轮密铺，清空未匹配部分，结束递归处理
                            keyWordStr.delete(0, keyWordStr.length());
                            return true;
                        }
                        // Otherwise a tail of this unit may start the query and continue into the
                        // next unit. Example: unit "island" with query "andx": at i = 3 the tail
                        // "and" is a prefix, and "x" must match from the next unit.
                        int pinyinLength = pinyinLawPinyin.length();
                        for (int i = 0; i < pinyinLength; ++i) {
                            String remainPinyin = pinyinLawPinyin.substring(i); // 取后面部分的字符串，进行拼音的模糊匹配
                            if (key.startsWith(remainPinyin)) {
                                // 匹配到模糊拼音密铺了，去掉已匹配的部分
                                keyWordStr.delete(0, remainPinyin.length());
                                // 保存 拼音开始位置
                                int startPosition = mill.getStartPosition() + i;
                                // 保存 已匹配的字符
                                hasMatched.append(searchStr.substring(startPosition, startPosition = startPosition + remainPinyin.length()));
                                for (int t=startPosition-remainPinyin.length();t<startPosition;t++){
                                    matchedKeyWordIndexs.add(t);
                                }
                                if (true == matchRecursive(searchUnits, index + 1, 0, searchStr, keyWordStr, hasMatched, matchedKeyWordIndexs)) {
                                    return true;
                                } else {
                                    // 回溯
                                    keyWordStr.insert(0, pinyinLawPinyin.substring(i));
                                    hasMatched.delete(hasMatched.length() - remainPinyin.length(), hasMatched.length());
                                    // 回溯
                                    for (int t = 0; t < remainPinyin.length(); t++) {
                                        matchedKeyWordIndexs.remove(matchedKeyWordIndexs.size() - 1);
                                    }
                                }
                            }
                        }
                    }
                }
                // All options for this unit failed; the outputs were restored on each path.
                return false;
            } else {

                return false;
            }
        } else {
            // An empty remaining query means every query character has been matched.
            return true;
        }
    }
    /**
     * 搜索匹配项 —— 从每个搜索单元开始尝试匹配
     * @param searchUnits 搜索单元
     * @param searchUnit 被搜索的名称
     * @param searchStr 关键字 输入
     * @param keyWordStr 已匹配部分 输出
     * @param matchedKeyWordIndexs 已匹配下标 对应被搜索的名称
     * @return 是否匹配到了
     */
    public final boolean matchAnyUnit(List<SearchUnit> searchUnits, String searchUnit, String searchStr, StringBuffer keyWordStr, List<Integer> matchedKeyWordIndexs) {
        // searchUnit is the name, passed as matchRecursive's searchStr; a fresh copy of searchStr,
        // the query, is what gets consumed. keyWordStr receives the matched name characters and
        // matchedKeyWordIndexs their positions. Starts are tried in unit order and the first
        // success wins; both outputs are cleared before each start and are left empty if every
        // start fails.
        if (searchUnits == null || searchStr == null || keyWordStr == null) {
            return false;
        }
        StringBuffer hasMatched = new StringBuffer();
        hasMatched.delete(0, hasMatched.length());
        keyWordStr.delete(0, keyWordStr.length());
        matchedKeyWordIndexs.clear();
        StringBuffer stringBuffer = new StringBuffer();
        boolean isMatch = false;
        for (int i = 0; i < searchUnits.size(); i++) {
            stringBuffer.delete(0, stringBuffer.length());
            keyWordStr.delete(0, keyWordStr.length());
            matchedKeyWordIndexs.clear();
            stringBuffer.append(searchStr);
            if (true == matchRecursive(searchUnits, i, 0, searchUnit, stringBuffer, keyWordStr, matchedKeyWordIndexs)) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    /**
     * Returns every matching entry, or an empty list for null. Each entry takes one match type,
     * tested in the order name substring, pinyin, then area code.
     */
    public ArrayList<Search> search(String strSearch) {
        ArrayList<Search> ret = new ArrayList<Search>();
        String strSearchUnit;
        StringBuffer strRemainSearch;
        List<Search> pinyinMatches = new ArrayList<Search>();//拼音匹配
        List<Search> otherMatches = new ArrayList<Search>();//其他匹配

        if (strSearch == null) {
            return ret;
        }
        //去掉00或者+号
        if(strSearch.startsWith("00")){
            if(strSearch.length()>2){
                strSearch = strSearch.substring(2);
            }else {
                strSearch = "";
            }
        }else if(strSearch.startsWith("+")){
            if(strSearch.length()>1){
                strSearch = strSearch.substring(1);
            }else {
                strSearch = "";
            }
        }
        for (int i = 0; i < this.searchList.size(); ++i) {
            List<SearchUnit> unitsName = this.searchList.get(i).getCountryUnits();
            strRemainSearch = new StringBuffer();
            strSearchUnit=this.searchList.get(i).getName();

            List<Integer> matchIndexs = new ArrayList<Integer>();
            // A substring hit records only its start index; an empty query matches every entry
            // here.
            if(strSearchUnit.contains(strSearch)){
                // The result is set on the Search object held in searchList, not on a copy, so
                // each search overwrites the previous one.
                Search match = this.searchList.get(i);
                matchIndexs.add(strSearchUnit.indexOf(strSearch));
                match.setMatchResult(Search.MatchType.Name, new StringBuffer(strSearch), matchIndexs);
                otherMatches.add(match);
            }else{
                // strRemainSearch is filled with the matched name characters, not the unmatched
                // remainder.
                if (true == matchAnyUnit(unitsName, strSearchUnit, strSearch, strRemainSearch, matchIndexs)) {
                    Search match = this.searchList.get(i);
                    match.setMatchResult(Search.MatchType.Pinyin, strRemainSearch, matchIndexs);
                    pinyinMatches.add(match);
                }else{
                    Search match = this.searchList.get(i);
                    String code = match.getCode();
                    if(code.contains(strSearch)){
                        matchIndexs.add(code.indexOf(strSearch));
                        match.setMatchResult(Search.MatchType.Code, new StringBuffer(strSearch), matchIndexs);
                        otherMatches.add(match);
                    }
                }
            }
        }
        // The size checks only skip sorting empty groups.
        if(pinyinMatches.size()>0){
            Collections.sort(pinyinMatches, Search.mSearchComparator);
        }
        if(otherMatches.size()>0){
            Collections.sort(otherMatches, Search.mSearchComparator);
        }
        ret.addAll(pinyinMatches);
        ret.addAll(otherMatches);

        return ret;
    }
}
