/*
 * Keeps one SQLite database for the app with three tables: a wide record table REPAIRED_PIC, a
 * message table and a countrycode lookup. SQLiteOpenHelper calls onCreate on a fresh install and
 * onUpgrade when the stored version is lower than the one given to the constructor. onCreate
 * builds the current schema and seeds countrycode by parsing a packed country|code|zone string.
 * queryAreaCode reads that table back, first by exact name and then by substring matching in both
 * directions. onUpgrade only adds columns, or creates the message table, so that an older install
 * ends with the same REPAIRED_PIC columns a fresh install gets.
 */
package com.obvetro.meitubao.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.AppTu;

/**
 * Because this extends SQLiteOpenHelper, onCreate and onUpgrade run lazily, the first time a
 * caller asks for a readable or writable database. The framework runs them inside its own
 * transaction, so a failing statement rolls back the whole creation or migration.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Builds the shared helper on the first call while holding the class lock, so two threads that
	 * call at the same moment still get one object. Later calls return the stored instance.
	 */
	public static AppDatabaseHelper getInstance() {
		synchronized (AppDatabaseHelper.class) {
			if (instance == null) {
				instance = new AppDatabaseHelper();
			}
		}
		return instance;
	}

	/**
	 * Stays null until the first getInstance call and then holds the helper that getInstance
	 * returns.
	 */
	public static AppDatabaseHelper instance = null;

	/**
	 * Names the database file and sets schema version 46, with a null cursor factory so the
	 * default cursors are used. Raising this number makes the framework call onUpgrade on existing
	 * installs, passing their stored version as oldVersion.
	 */
	public AppDatabaseHelper() {
		super(AppTu.getInstance(), "meitubao.db", null, 46);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The full current schema of REPAIRED_PIC. It must stay in step with onUpgrade: a column
		// added here needs a matching ALTER TABLE step there, or upgraded installs will lack it
		// while fresh installs have it. SQLite accepts type names such as long(20) or boolean(10)
		// and maps them to a type affinity instead of enforcing them.
		String creatStringTab = "CREATE TABLE IF NOT EXISTS REPAIRED_PIC("
				+ "id integer primary key autoincrement,type varchar(1),createTime long(20)," +
				"updateTime long(20),file_url varchar(1000),original_path varchar(1000),maskPath varchar(1000),init_img varchar(1000),faceswap varchar(1000),"
				+ "resourceType int(10) default 0,title varchar(1000),file_size long(10),name varchar(1000),PaintingsTitle varchar(1000),strength varchar(1000),"
				+ "description varchar(1000),rotate float(8,4) default 0,path varchar(1000),PaintingsStatus varchar(1000),describe varchar(1000),keyWords varchar(1000),PaintingsId varchar(1000),"
				+ "createTime_format varchar(20),bitmap_width int(10) default 0,payPointsStatus int(10) default 0,image_count int(10) ,stylize int(10) ,modelVersion varchar(1000) ,enhance boolean(10) ,syncImage boolean(10) ,"
				+ "nicety boolean(10) ,shape int(10) default 0,FileMd5 varchar(1000),MakeType varchar(1000),PaintingsStyle varchar(1000),ExecuteStyle varchar(1000),"
				+ "additional_img varchar(1000),ControlNetType varchar(1000),negative_prompt varchar(1000),modelName varchar(1000),modelId varchar(1000),loralId varchar(1000),"
				+ "tagName varchar(1000),loraRate varchar(1000),loraTag varchar(1000),tagType varchar(1000),nsfw_list varchar(1000),activateWord varchar(1000),seed varchar(1000),"
				+ "additional_msg varchar(1000),image_list varchar(1000),ControlNet varchar(1000),SameId varchar(1000),videoConfig varchar(1000),musicConfig varchar(1000),publishTime varchar(1000),userId varchar(1000),restore_faces boolean(10) ,"
				+ "face_editor boolean(10) ,OutlineType varchar(1000),DetailsInfoList varchar(1000),midjourney_info varchar(1000),midjourney_info_function varchar(1000),samplingConfig varchar(1000),videoPath varchar(1000),"
				+ "start_img varchar(1000),end_img varchar(1000),AiDescribe varchar(1000),meta_data varchar(1000),generateCount int(10) ,costPoints int(10) ,isMatch varchar(10) ,awards_logo Text ,notVipCostPoints int(10) ,"
				+ "privacy int(10) default 0,bitmap_height int(10) default 0);";
		db.execSQL(creatStringTab);

		// The same DDL also appears in the version-37 upgrade step, so both paths give an
		// identical message table.
		String messageSql = "CREATE TABLE IF NOT EXISTS message(_id integer primary key autoincrement,"
				+ "_messageId integer,_read integer,_type integer,"
				+ "_userId varchar(100),_content Text,_extras Text,_createTime long);";
		db.execSQL(messageSql);
		// Runs right after the message table exists and gets the handle that is being created, not
		// a handle fetched from the helper. The same call is repeated in the version-37 upgrade
		// step.
		MessageDao.getInstance().insertPlaceholder(db);

		// areacode is declared as text, but queryAreaCode reads it with getInt, and SQLite
		// converts the stored digits, so '1264' comes back as 1264.
		String countrysql = "CREATE TABLE IF NOT EXISTS countrycode(id integer primary key autoincrement,country varchar(64)," +
				"areacode varchar(64),timezone varchar(64));";
		db.execSQL(countrysql);

		// Seeding happens only on creation. onUpgrade has no seeding step, so an existing
		// countrycode table keeps the rows it was created with.
		insertCountryCodes(db);
	}

	/**
	 * Returns the dialing code for a country name, or -1 when neither lookup finds a row. Only the
	 * first row of each cursor is used, so when several rows match, the result depends on the
	 * order in which SQLite returns them.
	 */
	public int queryAreaCode(SQLiteDatabase db,String contryname){
		// -1 is both the not-found result and the signal that runs the fuzzy pass below.
		int zoneAreaCode = -1;
		try {
			Cursor cursor = db.query("countrycode",
					new String[]{"country", "timezone", "areacode",}, "country=?",
					new String[]{contryname}, null,null,null);

			if (cursor != null) {
				if (cursor.moveToFirst()){
					// Index 2 is areacode because the projection lists country, timezone, areacode
					// in that order; it does not follow the table's column order.
					zoneAreaCode = cursor.getInt(2);
				}
				cursor.close();
			}
		}catch (Exception e){

		}

		// Also reached when the exact query threw, because that exception is swallowed and the
		// value is still -1.
		if(zoneAreaCode == -1){
			// Matches in two directions: a stored country that contains the given name, or a given
			// name that contains a stored country. Example: 'Republic of Korea' fails the exact
			// match and the first half, but it contains the stored 'Korea', so the code returned
			// is 82. A % or _ in the name acts as a LIKE wildcard.
			try{
				// 模糊匹配国家
				Cursor cursor = db.query("countrycode",
						new String[]{"country", "timezone", "areacode",}, "country like ? OR ? like '%'||country||'%'",
						new String[]{"%" + contryname + "%", contryname}, null,null,null);
				if (cursor != null) {
					if (cursor.moveToFirst()){
						zoneAreaCode = cursor.getInt(2);
					}
					cursor.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		return zoneAreaCode;
	}

	/**
	 * Public, and also used by onCreate. Commas separate the entries and pipes separate name, code
	 * and zone, so no name may contain either character ('Trinidad/Tobago' uses a slash). Each
	 * entry becomes one row and nothing removes repeats, so a name listed twice gives two rows.
	 */
	public void insertCountryCodes(SQLiteDatabase db){
		String Countries = "Angola|244|Africa/Luanda,Afghanistan|93|Asia/Kabul,Albania|355|Europe/Tirane,"
				+ "Algeria|213|Africa/Algiers,Andorra|376|Europe/Andorra,Anguilla|1264|America/Anguilla,"
				+ "Antigua and Barbuda|1268|America/Antigua,Argentina|54|America/Argentina/Buenos_Aires,"
				+ "Armenia|374|Asia/Yerevan,Ascension|247|Europe/Dublin,Australia|61|Australia/Sydney,Austria|43|Europe/Vienna,"
				+ "Azerbaijan|994|Asia/Baku,Bahamas|1242|America/Nassau,Bahrain|973|Asia/Bahrain,Bangladesh|880|Asia/Dhaka,"
				+ "Barbados|1246|America/Barbados,Belarus|375|Europe/Minsk,Belgium|32|Europe/Brussels,Belize|501|America/Belize,"
				+ "Benin|229|Africa/Porto-Novo,Bermuda Is.|1441|Atlantic/Bermuda,Bolivia|591|America/La_Paz,Botswana|267|Africa/Gaborone,"
				+ "Brazil|55|America/Sao_Paulo,Brunei|673|Asia/Brunei,Bulgaria|359|Europe/Sofia,Burkina-faso|226|Africa/Ouagadougou,"
				+ "Burma|95|Asia/Rangoon,Burundi|257|Africa/Bujumbura,Cameroon|237|Africa/Douala,Canada|1|America/Vancouver,"
				+ "Cayman Is.|1345|America/Cayman,Central African Republic|236|Africa/Bangui,Chad|235|Africa/Ndjamena,"
				+ "Chile|56|America/Santiago,China|86|Asia/Shanghai,Colombia|57|America/Bogota,Congo|242|Africa/Brazzaville,"
				+ "Cook Is.|682|Pacific/Rarotonga,Costa Rica|506|America/Costa_Rica,Cuba|53|America/Havana,Cyprus|357|Asia/Nicosia,"
				+ "Czech Republic|420|Europe/Prague,Denmark|45|Europe/Copenhagen,Djibouti|253|Africa/Djibouti,Dominica Rep.|1890|America/Santo_Domingo,"
				+ "Ecuador|593|America/Guayaquil,Egypt|20|Africa/Cairo,Salvador|503|America/El_Salvador,Estonia|372|Europe/Tallinn,"
				+ "Ethiopia|251|Africa/Addis_Ababa,Fiji|679|Pacific/Fiji,Finland|358|Europe/Helsinki,France|33|Europe/Paris,French Guiana|594|America/Cayenne,"
				+ "Gabon|241|Africa/Libreville,Gambia|220|Africa/Banjul,Georgia|995|Asia/Tbilisi,Germany|49|Europe/Berlin,Ghana|233|Africa/Accra,"
				+ "Gibraltar|350|Europe/Gibraltar,Greece|30|Europe/Athens,Guam|1671|Pacific/Guam,Guatemala|502|America/Guatemala,"
				+ "Guinea|224|Africa/Malabo,Guyana|592|America/Guyana,Haiti|509|America/Port-au-Prince,Honduras|504|America/Tegucigalpa,"
				+ "Hongkong|852|Asia/Hong_Kong,Hungary|36|Europe/Budapest,Iceland|354|Atlantic/Reykjavik,India|91|Asia/Kolkata,"
				+ "Indonesia|62|Asia/Jakarta,Iran|98|Asia/Tehran,Iraq|964|Asia/Baghdad,Ireland|353|Europe/Dublin,Israel|972|Asia/Jerusalem,"
				+ "Italy|39|Europe/Rome,Ivory Coast|225|Africa/Abidjan,Jamaica|1876|America/Jamaica,Japan|81|Asia/Tokyo,Jordan|962|Asia/Amman,"
				+ "Kampuchea (Cambodia)|855|Asia/Phnom_Penh,Kazakstan|327|Asia/Almaty,Kenya|254|Africa/Nairobi,Korea|82|Asia/Seoul,"
				+ "Kuwait|965|Asia/Kuwait,Kyrgyzstan|331|Asia/Bishkek,Laos|856|Asia/Vientiane,Latvia|371|Europe/Riga,Lebanon|961|Asia/Beirut,"
				+ "Lesotho|266|Africa/Maseru,Liberia|231|Africa/Monrovia,Libya|218|Africa/Tripoli,Liechtenstein|423|Europe/Vaduz,"
				+ "Lithuania|370|Europe/Vilnius,Luxembourg|352|Europe/Luxembourg,Macao|853|Asia/Macau,Madagascar|261|Indian/Antananarivo,"
				+ "Malawi|265|Africa/Blantyre,Malaysia|60|Asia/Kuala_Lumpur,Maldives|960|Indian/Maldives,Mali|223|Africa/Bamako,"
				+ "Malta|356|Europe/Malta,Mariana Is|1670|Pacific/Guam,Martinique|596|America/Martinique,Mauritius|230|Indian/Mauritius,"
				+ "Mexico|52|America/Mexico_City,Moldova|373|Europe/Chisinau,Monaco|377|Europe/Monaco,Mongolia|976|Asia/Ulaanbaatar,"
				+ "Montserrat Is|1664|America/Montserrat,Morocco|212|Africa/Casablanca,Mozambique|258|Africa/Maputo,Namibia|264|Africa/Windhoek,"
				+ "Nauru|674|Pacific/Nauru,Nepal|977|Asia/Kathmandu,Netheriands Antilles|599|America/Caracas,Netherlands|31|Europe/Amsterdam,"
				+ "New Zealand|64|Pacific/Auckland,Nicaragua|505|America/Managua,Niger|227|Africa/Niamey,Nigeria|234|Africa/Lagos,"
				+ "North Korea|850|Asia/Pyongyang,Norway|47|Europe/Oslo,Oman|968|Asia/Muscat,Pakistan|92|Asia/Karachi,Panama|507|America/Panama,"
				+ "Papua New Cuinea|675|Pacific/Port_Moresby,Paraguay|595|America/Asuncion,Peru|51|America/Lima,Philippines|63|Asia/Manila,"
				+ "Poland|48|Europe/Warsaw,French Polynesia|689|Pacific/Tahiti,Portugal|351|Europe/Lisbon,Puerto Rico|1787|America/Puerto_Rico,"
				+ "Qatar|974|Asia/Qatar,Reunion|262|Indian/Reunion,Romania|40|Europe/Bucharest,Russia|7|Europe/Moscow,"
				+ "Saint Lueia|1758|America/St_Lucia,Saint Vincent|1784|America/St_Vincent,Samoa Eastern|684|Pacific/Pago_Pago,"
				+ "Samoa Western|685|Pacific/Apia,San Marino|378|Europe/San_Marino,Sao Tome and Principe|239|Africa/Sao_Tome,"
				+ "Saudi Arabia|966|Asia/Riyadh,Senegal|221|Africa/Dakar,Seychelles|248|Indian/Mahe,Sierra Leone|232|Africa/Freetown,"
				+ "Singapore|65|Asia/Singapore,Slovakia|421|Europe/Bratislava,Slovenia|386|Europe/Ljubljana,Solomon Is|677|Pacific/Guadalcanal,"
				+ "Somali|252|Africa/Mogadishu,South Africa|27|Africa/Johannesburg,Spain|34|Europe/Madrid,Sri Lanka|94|Asia/Colombo,"
				+ "Sudan|249|Africa/Khartoum,Suriname|597|America/Paramaribo,Swaziland|268|Africa/Mbabane,Sweden|46|Europe/Stockholm,"
				+ "Switzerland|41|Europe/Zurich,Syria|963|Asia/Damascus,Taiwan|886|Asia/Taipei,Tajikstan|992|Asia/Dushanbe,"
				+ "Tanzania|255|Africa/Dar_es_Salaam,Thailand|66|Asia/Bangkok,Togo|228|Africa/Lome,Tonga|676|Pacific/Tongatapu,"
				+ "The Dominican Republic|1809|America/Santo_Domingo,Tunisia|216|Africa/Tunis,Turkey|90|Europe/Istanbul,"
				+ "Turkmenistan|993|Asia/Ashgabat,Uganda|256|Africa/Kampala,Ukraine|380|Europe/Kiev,United Arab Emirates|971|Asia/Dubai,"
				+ "United Kingdom|44|Europe/London,United States of America|1|America/New_York,Uruguay|598|America/Montevideo,"
				+ "Uzbekistan|998|Asia/Tashkent,Venezuela|58|America/Caracas,Vietnam|84|Asia/Ho_Chi_Minh,Yemen|967|Asia/Aden,"
				+ "Yugoslavia|381|Europe/Belgrade,Zimbabwe|263|Africa/Harare,Zaire|243|Africa/Kinshasa,Zambia|260|Africa/Lusaka,"
				+ "Bosnia and Herzegovina|387|Europe/Sarajevo,South Sudan|211|Africa/Juba,Mauritania|222|America/Los_Angeles,"
				+ "Cape Verde|238|Atlantic/Cape_Verde,Equatorial Guinea|240|Africa/Malabo,Guinea-Bissau|245|Asia/Shanghai,"
				+ "Rwanda|250|Africa/Kigali,Comoros|269|Indian/Comoro,Aruba|297|Asia/Shanghai,Faroe Islands|298|Asia/Shanghai,"
				+ "Greenland|299|America/Los_Angeles,Montenegro|382|Europe/Podgorica,Croatia|385|Europe/Zagreb,Macedonia|389|Asia/Shanghai,"
				+ "Guadeloupe|590|Asia/Shanghai,East Timor|670|Asia/Shanghai,Vanuatu|678|Asia/Shanghai,Palau|680|Asia/Shanghai,"
				+ "Kiribati|686|Asia/Shanghai,New Caledonia|687|Asia/Shanghai,Palestinian|970|Asia/Shanghai,Bhutan|975|Asia/Shanghai,"
				+ "Kyrgyzstan|996|Asia/Shanghai,Uzbekistan|998|Asia/Samarkand,Virgin Islands (US)|1284|America/St_Thomas,"
				+ "Virgin Islands (British)|1340|Asia/Shanghai,Grenada|1473|Asia/Shanghai,Turks and Caicos Islands|1649|Asia/Shanghai,"
				+ "Dominica Federation|1767|Asia/Shanghai,Trinidad/Tobago|1868|Asia/Shanghai,Saint Kitts and Nevis|1869|Asia/Shanghai";
		// The whole list is split into entries at once, and each entry is parsed and inserted
		// before the next.
		String[] cs = Countries.split(",");
		for (String c:cs) {
			int areacodestart;
			int areacodeend;
			String country = "";
			String areacode = "";
			String timezone = "";
			// Requires a pipe after position 0 and a second pipe after it; indexOf returns -1 when
			// one is missing. Example: 'Angola|244|Africa/Luanda' has pipes at 6 and 10, which
			// gives Angola, 244 and Africa/Luanda. An entry that fails this check is still
			// inserted, with all three fields empty.
			if((areacodestart = c.indexOf("|") )>0 && (areacodeend = c.indexOf("|", areacodestart+1))>0){
				country = c.substring(0,areacodestart);
				areacode = c.substring(areacodestart+1,areacodeend);
				timezone = c.substring(areacodeend+1);
			}
			ContentValues values = new ContentValues();
			values.put("country",country);
			values.put("areacode",areacode);
			values.put("timezone",timezone);
			// When called from onCreate, these inserts share the framework's creation transaction,
			// so the seed rows commit together with the schema. insert signals failure by
			// returning -1 instead of throwing.
			db.insert("countrycode",null,values);
		}

	}

	/**
	 * Each block tests oldVersion <= N, not equality, so the blocks add up. An install at version
	 * 30 runs every block from the <=30 one onward: it gets generateCount, costPoints and
	 * notVipCostPoints, then maskPath, and so on through meta_data. The blocks must stay in
	 * ascending order. ADD COLUMN fails if the column already exists, which would roll back the
	 * whole migration, so each column may be added only once.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.error("数据库升级 oldVersion=" + oldVersion + "," + "newVersion=" + newVersion);
		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN original_path varchar(1000)");
		}
		if(oldVersion<= 3){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN type varchar(1)");
		}
		if(oldVersion <= 4){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN resourceType int(10)");
		}
		if(oldVersion <= 5){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN PaintingsStatus varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN describe varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN PaintingsId varchar(1000)");
		}
		if(oldVersion <=6){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN title varchar(1000)");
		}
		if(oldVersion <=7){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN PaintingsTitle varchar(1000)");
		}
		if(oldVersion <=8){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN enhance  boolean(10)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN shape int(10)");
		}
		if (oldVersion <= 9){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN FileMd5 varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN MakeType varchar(1000)");
		}
		if(oldVersion <= 10){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN keyWords varchar(1000)");
		}
		if(oldVersion <= 11){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN PaintingsStyle varchar(1000)");
		}
		if(oldVersion <= 12){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN ExecuteStyle varchar(1000)");
		}
		if(oldVersion <= 13){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN additional_img varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN OutlineType varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN ControlNetType varchar(1000)");
		}
		if(oldVersion <= 14){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN negative_prompt varchar(1000)");
		}
		// There is no separate <=15 block, so an install at version 15 runs these additions
		// together with one at 16.
		if(oldVersion <= 16){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN modelName varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN modelId varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN tagName varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN loraRate varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN loralId varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN loraTag varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN tagType varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN activateWord varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN face_editor  boolean(10)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN restore_faces  boolean(10)");
		}
		if(oldVersion <= 17){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN ControlNet varchar(1000)");
		}
		if(oldVersion <= 18){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN syncImage  boolean(10)");
		}
		if(oldVersion <= 19){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN init_img varchar(1000)");
		}
		if(oldVersion <= 20){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN faceswap varchar(1000)");
		}
		if(oldVersion <= 21){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN nicety  boolean(10)");
		}
		if(oldVersion <= 22){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN seed  varchar(1000)");
		}
		if(oldVersion <= 23){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN image_count int(10)");
		}
		if(oldVersion <= 24){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN image_list  varchar(1000)");
		}
		if(oldVersion <= 25){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN additional_msg  varchar(1000)");
		}
		if(oldVersion <= 26){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN DetailsInfoList  varchar(1000)");
		}
		if(oldVersion <=27){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN stylize int(10)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN modelVersion varchar(1000)");
		}
		if(oldVersion <= 28){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN strength  varchar(1000)");
		}
		if(oldVersion<= 29){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN samplingConfig  varchar(1000)");
		}
		if(oldVersion<=30){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN generateCount int(10)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN costPoints int(10)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN notVipCostPoints int(10)");
		}
		if(oldVersion<=31){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN maskPath varchar(1000)");

		}
		if(oldVersion<=32){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN videoPath varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN start_img varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN end_img varchar(1000)");
		}
		if(oldVersion<=33){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN SameId varchar(1000)");
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN userId varchar(1000)");
		}
		if(oldVersion<=34){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN isMatch varchar(10)");
		}
		if(oldVersion<=35){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN awards_logo TEXT");
		}
		if(oldVersion<=36){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN videoConfig varchar(1000)");
		}
		// Besides adding privacy, this creates the message table, so installs from before version
		// 38 get the table that fresh installs get from onCreate. IF NOT EXISTS stops the
		// statement from failing when the table is already there.
		if(oldVersion<=37){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN privacy int(10)");
			String messageSql = "CREATE TABLE IF NOT EXISTS message(_id integer primary key autoincrement,"
					+ "_messageId integer,_read integer,_type integer,"
					+ "_userId varchar(100),_content Text,_extras Text,_createTime long);";
			db.execSQL(messageSql);
			// Repeats onCreate's follow-up call on the upgrade path, using the handle being
			// migrated.
			MessageDao.getInstance().insertPlaceholder(db);


		}
		if(oldVersion<=38){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN musicConfig varchar(1000)");
		}
		if(oldVersion<=39){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN midjourney_info  varchar(1000)");

		}
		if(oldVersion<=40){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN midjourney_info_function  varchar(1000)");
		}
		if(oldVersion<=41){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN nsfw_list  varchar(1000)");
		}
		if(oldVersion<=42){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN AiDescribe  varchar(1000)");
		}
		if(oldVersion<=43){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN payPointsStatus int(10)");
		}
		if(oldVersion<=44){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN publishTime varchar(1000)");
		}
		// The last step for schema version 46. The highest oldVersion the framework will pass here
		// is 45, so a new schema change needs a <=46 block below this one and a higher version
		// number in the constructor.
		if(oldVersion<=45){
			db.execSQL("ALTER TABLE REPAIRED_PIC ADD COLUMN meta_data  varchar(1000)");
		}
	}
}
