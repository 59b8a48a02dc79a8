/*
 * Screen where a user enters a phone number and a four-digit SMS code to bind that number, with a
 * dialing-code prefix shown beside the number. onCreate sets the layout, then runs initViews
 * before initIcons and bindClickListeners, which use the views it looks up. Tapping send checks
 * the number and starts SendCodeThread. Its result comes back through uiHandler, which runs a
 * 60-second countdown kept in the send button's own text. Tapping login checks the terms box, the
 * number and the code, calls loginBySms on a pool thread and finishes with RESULT_OK on success.
 * Meanwhile PhoneTextWatcher reformats the number as it is typed, using the digits of the
 * dialing-code view.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.AgreementDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.Locale;

//绑定手机号界面
public class AutomaticLoginActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the local number as formatted by PhoneTextWatcher, so every reader strips it with
     * TextUtil.extractDigits before using it.
     */
    public EditText phoneEdit;
    /**
     * Verification code input; login only goes ahead when it holds exactly four characters.
     */
    public EditText vcodeEdit;
    /**
     * Serves as the terms checkbox through its selected state, which starts false in initIcons and
     * flips on each tap; login is refused while it is unselected.
     */
    public ImageView termsCheckBox;
    /**
     * Send-code button whose text doubles as the countdown counter read back by the MSG_TICK
     * branch; it is disabled from the moment a send starts until the send fails or the countdown
     * ends.
     */
    public TextView sendCodeButton;

    /**
     * Shows the dialing code as "+" followed by digits; every reader reduces it to digits, so the
     * "+" is dropped before the number is checked or sent.
     */
    public TextView countryNumView;


    /**
     * Maps a dialing code, written as digits without "+", to the string resource of a country or
     * region name. It is filled once when the class loads, by an instance initializer in an
     * anonymous HashMap subclass; a repeated key would replace the earlier entry, and lookups need
     * the exact digit string, e.g. "1264" and not "+1264".
     */
    public static HashMap<String, Integer> countryCodeMap = new HashMap<String, Integer>(){
        {
            put("93",R.string.afghanistan);	        //93		阿富汗
            put("355",R.string.albania);	        //355	    阿尔巴尼亚
            put("213",R.string.algeria);	        //213		阿尔及利亚
            put("376",R.string.andorra);	        //376		安道尔共和国
            put("244",R.string.angola);	            //244		安哥拉
            put("1264",R.string.anguilla);	        //1264		安圭拉岛
            put("1268",R.string.antigua_and_barbuda);	        //1268		安提瓜和巴布达
            put("54",R.string.argentina);	        //54		阿根廷
            put("374",R.string.armenia);	        //374		亚美尼亚
            put("297",R.string.aruba);	            //297		阿鲁巴岛
            put("247",R.string.ascension);	        //247		阿森松岛
            put("61",R.string.australia);	        //61		澳大利亚
            put("43",R.string.austria);	            //43		奥地利
            put("994",R.string.azerbaijan);	            //994		阿塞拜疆
            put("1242",R.string.bahamas);	        //1242		巴哈马
            put("973",R.string.bahrain);	        //973		巴林
            put("880",R.string.bangladesh);	        //880		孟加拉国
            put("1246",R.string.barbados);	        //1246		巴巴多斯
            put("375",R.string.belarus);	        //375		白俄罗斯
            put("32",R.string.belgium);	            //32		比利时
            put("501",R.string.belize);	            //501		伯利兹
            put("229",R.string.benin);	            //229		贝宁
            put("1441",R.string.bermuda);	        //1441		百慕大群岛
            put("975",R.string.bhutan);	            //975		不丹
            put("591",R.string.bolivia);	        //591		玻利维亚
            put("387",R.string.bosnia_and_herzegovina);	            //387		玻黑
            put("267",R.string.botswana);	        //267		博茨瓦纳
            put("55",R.string.brazil);	            //55		巴西
            put("673",R.string.brunei);	            //673		文莱
            put("359",R.string.bulgaria);	        //359		保加利亚
            put("226",R.string.burkina_faso);	        //226		布基纳法索
            put("95",R.string.burma);	            //95		缅甸
            put("257",R.string.burundi);	        //257		布隆迪
            put("237",R.string.cameroon);	        //237		喀麦隆
            put("1",R.string.canada_usa);	            //1		加拿大/美国
            put("238",R.string.cape_verde);	        //238		佛德角
            put("1345",R.string.cayman);	        //1345		开曼群岛
            put("236",R.string.central_african_republic);	        //236		中非共和国
            put("235",R.string.chad);	            //235		乍得
            put("56",R.string.chile);	            //56		智利
            put("86",R.string.china);	            //86		中国
            put("57",R.string.colombia);	        //57		哥伦比亚
            put("269",R.string.comoros);	        //269		科摩罗
            put("242",R.string.congo);	            //242		刚果
            put("682",R.string.cook);	            //682		库克群岛
            put("506",R.string.costa_rica);	            //506		哥斯达黎加
            put("385",R.string.croatia);	        //385		克罗地亚
            put("53",R.string.cuba);	            //53		古巴
            put("357",R.string.cyprus);	            //357		塞浦路斯
            put("420",R.string.czech_republic);	            //420		捷克
            put("45",R.string.denmark);	            //45		丹麦
            put("253",R.string.djibouti);	        //253		吉布提
            put("1767",R.string.dominica_federation);	            //1767		多米尼加联邦
            put("1809",R.string.dominica_rep);	    //1809		多米尼加共和国
            put("670",R.string.east_timor);	        //670		东帝汶
            put("593",R.string.ecuador);	        //593		厄瓜多尔
            put("20",R.string.egypt);	            //20		埃及
            put("240",R.string.equatorial_guinea);	//240		赤道几内亚
            put("372",R.string.estonia);	        //372		爱沙尼亚
            put("251",R.string.ethiopia);	        //251		埃塞俄比亚
            put("298",R.string.faroe_islands);	    //298		法罗群岛
            put("679",R.string.fiji);	            //679		斐济
            put("358",R.string.finland);	        //358		芬兰
            put("33",R.string.france);	            //33		法国
            put("594",R.string.french_guiana);	    //594		法属圭亚那
            put("689",R.string.french_polynesia);	//689		法属玻里尼西亚
            put("241",R.string.gabon);	            //241		加蓬
            put("220",R.string.gambia);	            //220		冈比亚
            put("995",R.string.georgia);	        //995		格鲁吉亚
            put("49",R.string.germany);	            //49		德国
            put("233",R.string.ghana);	            //233		加纳
            put("350",R.string.gibraltar);	        //350		直布罗陀
            put("30",R.string.greece);	            //30		希腊
            put("299",R.string.greenland);	        //299		格陵兰岛
            put("1473",R.string.grenada);	        //1473		格林纳达
            put("590",R.string.guadeloupe);	        //590		瓜得罗普岛
            put("1671",R.string.guam);	            //1671		关岛
            put("502",R.string.guatemala);	        //502		危地马拉
            put("224",R.string.guinea);	            //224		几内亚
            put("245",R.string.guinea_bissau);	    //245		几内亚比绍
            put("592",R.string.guyana);	            //592		圭亚那
            put("509",R.string.haiti);	            //509		海地
            put("504",R.string.honduras);	        //504		洪都拉斯
            put("852",R.string.hongkong);	        //852		香港特别行政区
            put("36",R.string.hungary);	            //36		匈牙利
            put("354",R.string.iceland);	        //354		冰岛
            put("91",R.string.india);	            //91		印度
            put("62",R.string.indonesia);	        //62		印尼
            put("98",R.string.iran);	            //98		伊朗
            put("964",R.string.iraq);	            //964		伊拉克
            put("353",R.string.ireland);	        //353		爱尔兰
            put("972",R.string.israel);	            //972		以色列

            put("39",R.string.italy);	            //39		意大利
            put("225",R.string.ivory_coast);	    //225		象牙海岸(科特迪瓦)
            put("1876",R.string.jamaica);	        //1876		牙买加
            put("81",R.string.japan);	            //81		日本
            put("962",R.string.jordan);	            //962		约旦
            put("855",R.string.kampuchea);	        //855		柬埔寨
            put("327",R.string.kazakstan);	        //327		哈萨克斯坦
            put("254",R.string.kenya);	            //254		肯尼亚
            put("686",R.string.kiribati);	        //686		基里巴斯
            put("82",R.string.korea);	            //82		韩国
            put("965",R.string.kuwait);	            //965		科威特
            put("996",R.string.kyrgyzstan);	        //996		柯尔克孜
            put("856",R.string.laos);	            //856		老挝
            put("371",R.string.latvia);	            //371		拉脱维亚
            put("961",R.string.lebanon);	        //961		黎巴嫩
            put("266",R.string.lesotho);	        //266		莱索托
            put("231",R.string.liberia);	        //231		利比利亚
            put("218",R.string.libya);	            //218		利比亚
            put("423",R.string.liechtenstein);	    //423		列支敦士登
            put("370",R.string.lithuania);	        //370		立陶宛
            put("352",R.string.luxembourg);	        //352		卢森堡
            put("853",R.string.macao);	            //853		澳门
            put("389",R.string.macedonia);	        //389		马其顿
            put("261",R.string.madagascar);	        //261		马达加斯加
            put("265",R.string.malawi);	            //265		马拉维
            put("60",R.string.malaysia);	        //60		马来西亚
            put("960",R.string.maldives);	        //960		马尔代夫
            put("223",R.string.mali);	            //223		马里
            put("356",R.string.malta);	            //356		马尔它
            put("1670",R.string.mariana);	        //1670		马里亚那群岛
            put("596",R.string.martinique);	        //596		马提尼克
            put("222",R.string.mauritania);	        //222		毛里塔尼亚
            put("230",R.string.mauritius);	        //230		毛里求斯
            put("52",R.string.mexico);	            //52		墨西哥
            put("373",R.string.moldova);	        //373		摩尔多瓦
            put("377",R.string.monaco);	            //377		摩纳哥
            put("976",R.string.mongolia);	        //976		蒙古
            put("382",R.string.montenegro);	            //382		黑山
            put("1664",R.string.montserrat);	    //1664		蒙特色拉特岛
            put("212",R.string.morocco);	        //212		摩洛哥
            put("258",R.string.mozambique);	        //258		莫桑比克
            put("264",R.string.namibia);	        //264		纳米比亚
            put("674",R.string.nauru);	            //674		瑙鲁
            put("977",R.string.nepal);	            //977		尼泊尔
            put("599",R.string.netheriands_antilles);	            //599		荷属安地列斯
            put("31",R.string.netherlands);	        //31		荷兰
            put("687",R.string.new_caledonia);	    //687		新喀里多尼亚
            put("64",R.string.new_zealand);	        //64		新西兰
            put("505",R.string.nicaragua);	        //505		尼加拉瓜
            put("227",R.string.niger);	            //227		尼日尔
            put("234",R.string.nigeria);	        //234		尼日利亚
            put("850",R.string.north_korea);	    //850		北朝鲜
            put("47",R.string.norway);	            //47		挪威
            put("968",R.string.oman);	            //968		阿曼
            put("92",R.string.pakistan);	        //92		巴基斯坦
            put("680",R.string.palau);	            //680		帛琉
            put("970",R.string.palestinian);	    //970		巴勒斯坦
            put("507",R.string.panama);	            //507		巴拿马
            put("675",R.string.papua_new_cuinea);	//675		巴布亚新几内亚
            put("595",R.string.paraguay);	        //595		巴拉圭
            put("51",R.string.peru);	            //51		秘鲁
            put("63",R.string.philippines);	        //63		菲律宾
            put("48",R.string.poland);	            //48		波兰
            put("351",R.string.portugal);	        //351		葡萄牙
            put("1787",R.string.puerto_rico);	    //1787		波多黎各
            put("974",R.string.qatar);	            //974		卡塔尔
            put("262",R.string.reunion);	        //262		留尼旺岛
            put("40",R.string.romania);	            //40		罗马尼亚
            put("7",R.string.russia_kazakhstan);	            //7		俄罗斯/哈萨克斯坦
            put("250",R.string.rwanda);	            //250		卢旺达
            put("1869",R.string.saint_kitts_and_nevis);	            //1869		圣基茨和尼维斯
            put("1758",R.string.saint_lueia);	    //1758		圣露西亚
            put("1784",R.string.saint_vincent);	    //1784		圣文森特
            put("503",R.string.salvador);	        //503		萨尔瓦多
            put("684",R.string.samoa_eastern);	    //684		东萨摩亚(美)
            put("685",R.string.samoa_western);	    //685		西萨摩亚
            put("378",R.string.san_marino);	        //378		圣马力诺
            put("239",R.string.sao_tome_and_principe);	            //239		圣多美和普林西比
            put("966",R.string.saudi_arabia);	    //966		沙特阿拉伯
            put("221",R.string.senegal);	        //221		塞内加尔
            put("248",R.string.seychelles);	        //248		塞舌尔
            put("232",R.string.sierra_leone);	    //232		塞拉利昂
            put("65",R.string.singapore);	        //65		新加坡
            put("421",R.string.slovakia);	        //421		斯洛伐克
            put("386",R.string.slovenia);	        //386		斯洛文尼亚
            put("677",R.string.solomon_is);	        //677		所罗门群岛
            put("252",R.string.somali);	            //252		索马里
            put("27",R.string.south_africa);	    //27		南非
            put("211",R.string.south_sudan);	    //211		南苏丹
            put("34",R.string.spain);	            //34		西班牙
            put("94",R.string.sri_lanka);	        //94		斯里兰卡
            put("249",R.string.sudan);	            //249		苏丹
            put("597",R.string.suriname);	        //597		苏里南
            put("268",R.string.swaziland);	        //268		斯威士兰
            put("46",R.string.sweden);	            //46		瑞典
            put("41",R.string.switzerland);	        //41		瑞士
            put("963",R.string.syria);	            //963		叙利亚
            put("886",R.string.taiwan);	            //886		台湾省
            put("992",R.string.tajikstan);	        //992		塔吉克斯坦
            put("255",R.string.tanzania);	        //255		坦桑尼亚

            put("66",R.string.thailand);	        //66		泰国
            put("228",R.string.togo);	            //228		多哥
            put("676",R.string.tonga);	            //676		汤加
            put("1868",R.string.trinidad_tobago);	         //1868		特立尼达和多巴哥
            put("216",R.string.tunisia);	        //216		突尼斯
            put("90",R.string.turkey);	            //90		土尔其
            put("993",R.string.turkmenistan);	    //993		土克曼尼斯坦
            put("1649",R.string.turks_and_caicos_islands);	    //1649		特克斯和凯科斯群岛
            put("256",R.string.uganda);	            //256		乌干达
            put("380",R.string.ukraine);	        //380		乌克兰
            put("971",R.string.united_arab_emirates);	            //971		阿拉伯联合酋长国
            put("44",R.string.united_kingdom);		//44		英国
            put("598",R.string.uruguay);	        //598		乌拉圭
            put("998",R.string.uzbekistan);	        //998		乌兹别克斯坦
            put("678",R.string.vanuatu);	        //678		瓦努阿图
            put("58",R.string.venezuela);	        //58		委内瑞拉
            put("84",R.string.vietnam);	            //84		越南
            put("1340",R.string.virgin_islands_british);	        //1340		英属维京群岛
            put("1284",R.string.virgin_islands_us);	//1284		美属维京群岛
            put("967",R.string.yemen);	            //967		也门
            put("381",R.string.yugoslavia);	        //381		南斯拉夫
            put("243",R.string.zaire);	            //243		扎伊尔
            put("260",R.string.zambia);	            //260		赞比亚
            put("263",R.string.zimbabwe);	        //263		津巴布韦
        }
    };

    /**
     * Message codes for uiHandler; each must stay distinct.
     */
    public final int MSG_COUNTDOWN = 8192;
    /**
     * Sent by SendCodeThread when sendSmsCode throws; the handler re-enables the button, shows a
     * fixed retry toast and sets the resend label.
     */
    public final int MSG_SEND_FAILED = 8193;
    /**
     * Posted by the handler to itself every 1000 ms to count the button text down by one.
     */
    public final int MSG_TICK = 8194;
    /**
     * Handled by dismissing loadingDialog.
     */
    public final int MSG_DISMISS_LOADING = 8195;

    /**
     * Progress dialog shown while loginBySms runs; it is created in initIcons, so it stays null
     * until that step has run.
     */
    public LoadingDialog2 loadingDialog;

    // 协议提示框
    public AgreementDialog agreementDialog;

    /**
     * 初始化所有UI布局
     */
    public final void initViews() {

        // The watcher reads countryNumView on every text change, which relies on that view being
        // looked up below before any input arrives.
        phoneEdit = findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());

        vcodeEdit = findViewById(R.id.et_vcode);
        termsCheckBox = findViewById(R.id.iv_login_terms);
        sendCodeButton = findViewById(R.id.bt_send_vcode);

        countryNumView = findViewById(R.id.tv_country_num);
        countryNumView.setOnClickListener(this);

        // The dialing code is taken from the current user first; -1 there means no code is stored.
        User user = SessionState.currentUser;
        String countryNum = "";
        if (user != null && user.getCountryCode() != -1) {
            countryNum = String.valueOf(SessionState.currentUser.getCountryCode());
        }
        // Fallback when there is no user or no stored code: the locale's country name in US
        // English, such as "Germany", is passed to RepairedPicDao.countPaintings, and its result
        // is used as the code unless it is -1. If both sources fail, countryNum stays empty and
        // the view shows only "+".
        if (TextUtils.isEmpty(countryNum)) {
            String name = Locale.getDefault().getDisplayCountry(Locale.US);
            int code = RepairedPicDao.getInstance().countPaintings(name);
            if (code != -1) {
                countryNum = String.valueOf(code);
            }
        }

        // Copied into a final local so the Runnable can capture it.
        final String code = countryNum;
        // onCreate calls this on the main thread, where runOnUiThread runs the Runnable at once,
        // so the code is on screen before initViews returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {//给区号赋值
                countryNumView.setText("+" + code);
            }
        });
    }

    public final void initIcons() {
        // Created here rather than in initViews, so loadingDialog can only be used once this
        // method has run; its text is a fixed binding-in-progress notice.
        loadingDialog = new LoadingDialog2(this, "正在绑定,请稍候...", false, false, false);

        // Terms start unaccepted, so the user must tap the box before login is allowed.
        termsCheckBox.setSelected(false);
        // Opaque ARGB color with full alpha, used to tint both field icons.
        int tintColor = 0xFF4A6161;
        Bitmap bitmap = ImageUtils.createTintedResourceBitmap(R.mipmap.login_phone, tintColor);
        ImageView ivPhone = findViewById(R.id.iv_ct_login_phone);
        ivPhone.setImageBitmap(bitmap);
        bitmap = ImageUtils.createTintedResourceBitmap(R.mipmap.login_vcode, tintColor);
        ImageView ivVcode = findViewById(R.id.iv_ct_login_vcode);
        ivVcode.setImageBitmap(bitmap);
    }

    /**
     * 绑定点击事件监听器
     */
    public final void bindClickListeners() {
        // Every listener is this activity; onClick tells the sources apart by view id, and the
        // dialing-code view is registered separately in initViews.
        termsCheckBox.setOnClickListener(this);
        findViewById(R.id.bt_send_vcode).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_login_terms).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Keeps the phone field formatted for the current dialing code. Calling setText inside
     * onTextChanged fires the watcher again; the lastText check ends that second call, because the
     * formatted text has the same digits as the text just handled.
     */
    public class PhoneTextWatcher implements TextWatcher {

        // 此处为得到输入框中原始电话号码跟光标位置，若有空格必须去掉，并且得到正确的光标位置

        public String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence originLoginNameString, int start, int before, int count) {
            String loginNameString = originLoginNameString.toString();
            loginNameString = TextUtil.extractDigits(loginNameString);
            // Only the digits are compared, so an edit that changes nothing but separators, such
            // as deleting a space, leaves the digits equal to lastText and the text is not
            // rewritten.
            if (loginNameString.equals(lastText)) {
                return;
            }
            lastText = loginNameString;

            String countryNumString = countryNumView.getText().toString();
            countryNumString = TextUtil.extractDigits(countryNumString);
            // The format depends on the digits of the dialing code shown at the moment of the
            // edit.
            String validText = TextUtil.formatPhoneNumber(loginNameString, countryNumString);
            // Worked out while phoneEdit still holds the user's text and cursor, so it must come
            // before setText replaces them.
            int selectionIndex = TextUtil.computeCursorPosition(validText, phoneEdit);
            phoneEdit.setText(validText);
            phoneEdit.setSelection(selectionIndex);//使光标保持在功能区
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Left empty; nothing in this screen requests pointer capture.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {// 各控件的点击响应事件
        switch (v.getId()) {
            case R.id.tv_login_terms:
                // agreementDialog is created in init, which must have run before this click
                // arrives.
                agreementDialog.show();
                break;
            case R.id.iv_login_terms:
                // Each tap flips the selected state, which is the only record of whether the terms
                // were accepted.
                if (termsCheckBox.isSelected()) {
                    termsCheckBox.setSelected(false);
                } else {
                    termsCheckBox.setSelected(true);
                }
                break;
            case R.id.bt_send_vcode: {//发送验证码按钮
                String phoneString = phoneEdit.getText().toString(); //先获取手机号码
                String countryNumString = countryNumView.getText().toString();

                // Both strings are reduced to digits, dropping the watcher's separators and the
                // "+" of the dialing code; phone is the same digits extracted once more.
                phoneString = TextUtil.extractDigits(phoneString);
                countryNumString = TextUtil.extractDigits(countryNumString);
                String phone = TextUtil.extractDigits(phoneString);

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_should_not_be_null));
                    DeviceUtils.showKeyboardDelayed(phoneEdit);
                    return;
                }
                // Only code 86, China in countryCodeMap, gets a format check: 11 digits, starting
                // with 1 and not with 10. For example 13812345678 passes, while 10012345678 and
                // the 10-digit 1381234567 are rejected; other codes only need a non-empty number.
                if (countryNumString.equals("86") && !TextUtils.isEmpty(phone)) {
                    if (phone.length() != 11 || !phone.startsWith("1") || phone.startsWith("10")) {
                        ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_wrong));
                        DeviceUtils.showKeyboardDelayed(phoneEdit);
                        return;
                    }
                }
                // The thread's constructor runs here on the main thread and disables the button
                // before any network call, so a disabled button takes no further taps until the
                // handler re-enables it.
                new SendCodeThread(phoneString, countryNumString).start();
                break;
            }
            case R.id.bt_login: {//登录按钮
                // Terms acceptance is checked before any field, so without it no other message is
                // shown.
                if (!termsCheckBox.isSelected()) {
                    ToastUtils.showToastInApp(getString(R.string.toast_pls_read_and_agree_agreement_and_privacy));
                    return;
                }
                //判定手机号是否合理
                String p = phoneEdit.getText().toString();
                // Repeats the send-code checks, so login also rejects a number that was edited
                // after the code was sent.
                String phone = TextUtil.extractDigits(p);
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_should_not_be_null));
                    DeviceUtils.showKeyboardDelayed(phoneEdit);
                    return;
                }
                String cc = countryNumView.getText().toString();
                String countryCode = TextUtil.extractDigits(cc);
                if (countryCode.equals("86") && !TextUtils.isEmpty(phone)) {
                    if (phone.length() != 11 || !phone.startsWith("1") || phone.startsWith("10")) {
                        ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_wrong));
                        DeviceUtils.showKeyboardDelayed(phoneEdit);
                        return;
                    }
                }

                //判定验证码是否误
                String vcode = vcodeEdit.getText().toString();
                // Only a code of exactly four characters proceeds; the length test already implies
                // the code is not empty, and the characters are not checked to be digits.
                if (!TextUtils.isEmpty(vcode) && vcode.length() == 4) {//验证码合理，才进行登录
                    // Shown before the pool task starts and dismissed on both outcomes inside
                    // runOnUiThread, because dialogs may only be changed on the main thread.
                    loadingDialog.showDialog();
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The code goes first, then the number as "+", dialing code and
                                // local digits joined, e.g. 86 and 13812345678 give
                                // "+8613812345678". A normal return is treated as success.
                                MeituApi.getInstance().loginBySms(vcode, "+" + countryCode + phone);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        // RESULT_OK tells the calling activity that binding
                                        // succeeded before finish closes this screen.
                                        setResult(Activity.RESULT_OK);
                                        ToastUtils.showToastInApp(getString(R.string.toast_bind_suc));
                                        finish();//结束当前界面自己

                                    }
                                });

                            } catch (AppException e) {
                                // Only AppException is handled; its message is inserted into the
                                // failure toast string.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        ToastUtils.showToastInApp(getString(R.string.toast_bind_fail, e.getMessage()));
                                    }
                                });
                                DebugLog.error("绑定手机号异常：" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                } else {//弹出提示
                    // A code of any other length leaves the loading dialog hidden and puts the
                    // keyboard on the code field.
                    ToastUtils.showToastInApp(getString(R.string.customtoast_input_four_code));
                    DeviceUtils.showKeyboardDelayed(vcodeEdit);
                }
                break;
            }
            case R.id.iv_back:
                //关闭当前界面，回到上一个界面
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * Sends the SMS code off the UI thread and reports the outcome to uiHandler as MSG_COUNTDOWN
     * or MSG_SEND_FAILED.
     */
    public class SendCodeThread extends Thread {
        /**
         * Digits only, as reduced in onClick.
         */
        public String phone;
        public String countryCode;//无空格，只有区号

        /**
         * Must be built on the main thread, because it changes sendCodeButton directly.
         */
        public SendCodeThread(String phoneString, String countryNumString) {
            this.phone = phoneString;
            this.countryCode = countryNumString;
            sendCodeButton.setEnabled(false);
        }

        @Override
        public void run() {
            // The outcome is handed back through uiHandler so the button and toasts are changed on
            // the main thread.
            Message message = uiHandler.obtainMessage();
            // sendSmsCode takes the dialing code first and the local number second; a normal
            // return leads to the countdown.
            try {
                MeituApi.getInstance().sendSmsCode(countryCode, phone);
                message.what = MSG_COUNTDOWN;
            } catch (AppException e) {
                e.printStackTrace();
                message.what = MSG_SEND_FAILED;
                // The error text is attached as obj alongside the failure code.
                message.obj = e.getMessage();
            }
            // Sent after either outcome, so a failed send re-enables the button at once and a
            // successful one starts the countdown.
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread; this lets the worker thread change views only by posting
     * here.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts the countdown at 60 and posts the first tick one second later; the button
                // stays disabled the whole time.
                case MSG_COUNTDOWN:
                    sendCodeButton.setText("60 S");
                    sendEmptyMessageDelayed(MSG_TICK, 1000);

                    break;
                case MSG_SEND_FAILED:
                    ToastUtils.showToastInApp(getString(R.string.toast_fail_to_achieve_pls_retry));
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.login_resend);
                    break;
                case MSG_TICK:
                    int count;
                    try {
                        // The remaining seconds are read back from the button text: "60 S" gives
                        // 60 - 1 = 59 and shows "59 S"; at "1 S" the count reaches 0, the button
                        // is re-enabled and no tick is posted, so about 60 seconds pass. If the
                        // text holds no digits, parseInt throws, the exception is printed and the
                        // countdown stops with the button still disabled.
                        count = Integer.parseInt(TextUtil.extractDigits(sendCodeButton.getText().toString())) - 1;
                        if (count > 0) {
                            sendCodeButton.setText(count + " S");
                            sendEmptyMessageDelayed(MSG_TICK, 1000);
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(R.string.login_send_again);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DISMISS_LOADING:
                    loadingDialog.dismissDialog();
                    break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so no delayed tick changes the
        // button after the activity is destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("HandlerLeak")
    public final void init() {
        // 注册自定义协议提示框
        agreementDialog = new AgreementDialog(this, getString(R.string.bindphone_agreement_affirm), getString(R.string.bindphone_agreement_deny), new ActionCallback() {
            // Confirming the agreement prompt leaves the screen through onBackPressed, the same
            // exit as the back icon.
            @Override
            public void onConfirm() {
                // 回到上一个界面
                onBackPressed();
            }

            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * activity创建重载方法
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        // The layout must be in place before initViews, which looks up every view by id.
        setContentView(R.layout.act_automatic_login);
        // An exception in any step is printed and skips the steps after it; a failure in
        // initViews, for example, leaves loadingDialog, agreementDialog and the click listeners
        // unset.
        try {
            initViews();
            init();
            initIcons();
            bindClickListeners();//给各控件添加响应事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
