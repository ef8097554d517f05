package com.lordara.safedb.sdk.util;

import com.lordara.safedb.core.utils.ByteUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * SDK통신처리할때 string / number / 날짜형데이터 세개 타입의 데이터를 처리하기위한 Util
 */
public class SafeDBUtil {
	
	/**
	 * Big-endian, most significant byte first: 0x01020304 gives {1,2,3,4}, and 258 gives
	 * {0,0,1,2}.
	 */
	public static byte[] intTobyte(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value >> 24 & 0xFF);
        result[1] = (byte) (value >> 16 & 0xFF);
        result[2] = (byte) (value >> 8 & 0xFF);
        result[3] = (byte) (value & 0xFF);
 
        return result;
    }
	
	/**
	 * byte => int변환을 손쉽게 처리하기 위해 추가
	 * @param bytes
	 * @return
	 */
	public static int  ByteArrayToInt(byte [] bytes) {
		// Inverse of intTobyte; it needs at least 4 bytes. The & 0xFF stops sign extension,
		// otherwise byte 0xFF would become -1 and set all the upper bits.
		return ((bytes[ 0 ] & 0xFF) << 24) |
	            ((bytes[ 1 ] & 0xFF) << 16) |
	            ((bytes[ 2 ] & 0xFF) << 8 ) |
	            ((bytes[ 3 ] & 0xFF) << 0 );         
	}
	
	/**
	 * 입력된 데이터 [테이블명] 의 길이를 가져온다.
	 * @param revData		일괄 데이터
	 * @param startPos		분석 시작 위치
	 * @return
	 */
	public static int getTableLen( byte[] revData, int startPos ){
		int tableLen = 0;
		byte[] tableLengByte = new byte[SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH];
		// revData must hold 4 bytes from startPos, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy( revData, startPos , tableLengByte, 0, SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH );
		tableLen = ByteUtil.getint( tableLengByte, 0 );
		return tableLen;
	}
	
	/**
	 * 입력된 테이블명의 길이와 분석 시작 위치를 기준으로 테이블명을 추출 한다.
	 * @param tableLen		테이블명 길이
	 * @param revData		전체 데이터
	 * @param startPos		추출 시작 위치 
	 * @return
	 */
	public static String getTable( int tableLen, byte[] revData, int startPos ){
		// A negative length throws NegativeArraySizeException. The bytes are decoded with the
		// platform default charset.
		byte[] bTable = new byte[tableLen];
		System.arraycopy( revData, startPos, bTable, 0, tableLen );
		return new String(bTable);
	}
	
	/**
	 * 입력된 데이터 [컬럼명] 의 길이를 가져온다.
	 * @param revData		일괄 데이터
	 * @param startPos		분석 시작 위치
	 * @return
	 */
	public static int getColumnLen( byte[] revData, int startPos ){
		byte[] columnLen = new byte[SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH];	//** 데이터 길이를 표현
		System.arraycopy( revData, startPos, columnLen, 0, SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH );
		return ByteUtil.getint( columnLen, 0 );
	}
	
	/**
	 * 입력된 컬럼 명의 길이와 분석 시작 위치를 기준으로 컬럼명을 추출 한다.
	 * @param columnLen
	 * @param revData
	 * @param startPos
	 * @return
	 */
	public static String getColumn( int columnLen, byte[] revData, int startPos ){
		// Same rules as getTable: the range must fit inside revData, and the default charset is
		// used.
		byte[] bColumn = new byte[ columnLen ];
		System.arraycopy( revData, startPos, bColumn, 0, columnLen );
		return new String(bColumn);
	}
	
	/**
	 * 입력된 데이터 [from_yyyy] 의 길이를 가져온다.
	 * @param revData		일괄 데이터
	 * @param startPos		분석 시작 위치
	 * @return
	 */
	public static int getFrom_yyyyLen( byte[] revData, int startPos ){
		byte[] tempFrom_yyyyLen = new byte[ SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH ];	//** 데이터 길이를 표현
		System.arraycopy( revData, startPos, tempFrom_yyyyLen, 0, SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH );
		return ByteUtil.getint( tempFrom_yyyyLen, 0 );
	}
	
	
	/**
	 * From and to yyyy등의 데이터가 있을 경우 4자리 만큼 byte를 int로 변환하여 리턴한다.
	 * 
	 * @param revData
	 * @param startPos
	 * @return
	 */
	public static int getLengthToByte( byte[] revData, int startPos ){
		byte[] bytes = new byte[SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH];
		System.arraycopy( revData, startPos , bytes, 0, SafeDBConstant.SDB_SDK_M_PART_LENGTH_BYTE_LENGTH );
		return ByteUtil.getint( bytes, 0 );
	}
	/**
	 * 
	 * 입력된 데이터를 String으로 리턴한다.
	 * @param byteLeng			String or Number length
	 * @param revData			받은 전문 데이터에서.
	 * @param startPos			데이터를 추출할 시작 위치
	 * @return
	 */
	public static String getStringToByte(int byteLeng, byte[] revData, int startPos){
		byte[] bytes = new byte[byteLeng];
		System.arraycopy( revData, startPos, bytes, 0, byteLeng );
		return new String( bytes );
	}
	
	/**
	 * 입력된 데이터를 Byte로 리턴한다.
	 * @param byteLeng			데이터(byte)의 length
	 * @param revData			받은 전문 데이터에서.
	 * @param startPos			데이터를 추출할 시작 위치
	 * @return
	 */
	public static byte[] copyBytes(int byteLeng, byte[] revData, int startPos){
		byte[] bytes = new byte[byteLeng];
		System.arraycopy( revData, startPos, bytes, 0, byteLeng );
		return bytes;
	}
	/**
	 * yyyy.MM.dd 형식의 날짜 문자열을 long 값으로 변환한다.
	 * @param date [yyyy.MM.dd]
	 * @return long
	 */
	public static long getDate(String date){
		// A parse failure prints a stack trace and returns 0.
		SyncSimpleDateFormat dateFormat = new SyncSimpleDateFormat("yyyy.MM.dd");
		long returnVal = 0;
		try {
			returnVal = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	/**
	 * 입력된 시각을 yyyy.MM.dd 기준(날짜만 남김)으로 재설정한다.
	 * @param date
	 * @return long
	 */
	public static long getDate(long date){
		SyncSimpleDateFormat dateFormat = new SyncSimpleDateFormat("yyyy.MM.dd");
		// Formatting to yyyy.MM.dd and parsing back drops the hours, minutes, seconds and
		// milliseconds of the given time.
		String strDate = dateFormat.format(new Date(date));
		long returnVal = 0;
		try {
			returnVal = dateFormat.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	/**
	 * HH:mm 형식의 시간 문자열을 long 값으로 변환한다.
	 * @param time [HH:mm]
	 * @return long
	 */
	public static long getTime(String time){
		SyncSimpleDateFormat timeFormat = new SyncSimpleDateFormat("HH:mm");
		long returnVal = 0;
		try {
			// Only hours and minutes are read; a parse failure returns 0.
			returnVal = timeFormat.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	/**
	 * 입력된 시각을 HH:mm 기준으로 재설정한다.
	 * @param time
	 * @return long
	 */
	public static long getTime(long time){
		SyncSimpleDateFormat timeFormat = new SyncSimpleDateFormat("HH:mm");
		// Formatting to HH:mm and parsing back drops the date and the seconds, so the result
		// compares with getTime(String).
		String strTime = timeFormat.format(new Date(time));
		long returnVal = 0;
		try {
			returnVal = timeFormat.parse(strTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnVal;
	}


	public static String byte2String(byte [] src)
	{
		String str=new String();

		byte []buf=new byte[4];

		for (int i = 0; i < buf.length; i++) {
			buf[i]=0;
		}

		for (int i = 0; i < src.length; i++) {
			// Only the last of the four bytes is set and the rest stay zero, so BigInteger is
			// always 0 to 255. It prints unpadded lowercase hex with a leading space: {0x0A,
			// (byte)0xFF} gives " a ff".
			buf[3]=src[i];
			BigInteger integer=new BigInteger(buf);
			str+=" "+integer.toString(16);
		}

		return str;

	}
	
	/**
	 * null 또는 빈 문자열이면 빈 문자열을, 아니면 trim한 값을 리턴한다.
	 * 
	 * @param s
	 * @return
	 */
	public static String null2space(String s) {
		// Returns the trimmed value, unlike returnNull, which returns the original string.
		if( s == null || s.length() == 0 ) return "";
		else return s.trim();
	}

	/**
	 * 입력된 문자열이 null or is null or length == 0 인지 체크한다.
	 * 
	 * @param s The string to test.
	 * @return true if the given string is null or blank.
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Return pass value which is sended from client,
	 * if given value if null . return empty String.
	 * 
	 * @param s The string to test.
	 * @return String
	 */
	public static String returnNull(String s) {
		// Returns s untrimmed; only all-whitespace input becomes "".
		if( s == null || s.trim().length() == 0 ) return "";
		else return s;
	}

	public static String getSimpleDate(String format) {
		// A new formatter is made on every call because SimpleDateFormat instances are not
		// thread-safe to share.
		SimpleDateFormat spDate = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		Date nowDate = cal.getTime();
		return spDate.format(nowDate);
	}

	public static boolean getDiffDate(String sDate, String eDate, String nDate) {
		boolean rtn = true;
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing the parse.
		SimpleDateFormat spDate = new SimpleDateFormat("yyyy.MM.dd");

		try {
			Date sdate = spDate.parse(sDate);
			Date edate = spDate.parse(eDate);
			Date ndate = spDate.parse(nDate);
			// Inclusive on both ends: true when nDate equals either bound or lies strictly between
			// them.
			if( sdate.equals(ndate) || edate.equals(ndate) ) {
				rtn = true;
			}
			else {
				if( !sdate.before(ndate) ) rtn = false;
				if( !edate.after(ndate) ) rtn = false;
			}
		} catch (ParseException e) {
			rtn = false;
			e.printStackTrace();
		}
		return rtn;
	}

	public static boolean getDiffTime(String sTime, String eTime, String nTime) {
		boolean rtn = true;
		SimpleDateFormat spDate = new SimpleDateFormat("HH:mm");

		try {
			Date stime = spDate.parse(sTime);
			Date etime = spDate.parse(eTime);
			Date ntime = spDate.parse(nTime);

			// sTime must not be later than eTime. A 22:00 to 02:00 window returns false for 23:00,
			// since etime is not after ntime.
			if( stime.equals(ntime) || etime.equals(ntime) ) {
				rtn = true;
			}
			else {
				if( !stime.before(ntime) ) rtn = false;
				if( !etime.after(ntime) ) rtn = false;
			}
		} catch (ParseException e) {
			rtn = false;
			e.printStackTrace();
		}
		return rtn;
	}

	public static String toDateForamat(String str) {
		try {
			SimpleDateFormat trgSdf = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat srcSdf = new SimpleDateFormat("yyyyMMdd");
	
			// Converts the yyyyMMdd form to yyyy.MM.dd; any failure, including null input, returns
			// "".
			return trgSdf.format(srcSdf.parse(str));
		} catch(Exception e) {
			return "";
		}
	}

	public static long str2long(String str) {

		// Blank input gives 0. Other input is parsed untrimmed, so " 12" throws
		// NumberFormatException.
		if( isNull(str) ) return 0;
		else return Long.valueOf(str);

	}


	/**
	 * Overwrites the array with zeros; null is ignored.
	 */
	public static void zeroFill(byte[] b) {
		com.lordara.safedb.crypto.util.ByteUtil.zeroFill(b);
	}
}
