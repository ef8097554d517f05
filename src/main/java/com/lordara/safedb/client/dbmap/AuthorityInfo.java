package com.lordara.safedb.client.dbmap;

/**
 * <p>
 * 클라이언트의 사용자 인증 정보을 관리하는 클래스이다. 사용자 인증정보에는 테이블 이름과 컬럼 이름이 있으며, 유효기간, 알고리즘 이름과 함께 해당 사용자 인증 정보에 대한 암호화 키와 IV 값도 포함된다. 
 */
public class AuthorityInfo {
	
	/** 테이블 이름 */
	private String table;
	
	/** 컬럼 이름 */ 
	private String column;
	
	/** 유효기간 날짜 시작일  */
	private int validFromDate;
	
	/** 유효기간 날짜 끝일  */
	private int validToDate;  
	
	/** 유효기간 시간 시작일 */
	private int validFromTime;
	  
	/** 유효기간 시간 끝일 */
	private int validToTime;
	  
	/** 알고리즘 이름*/
	private String algorithm;
	  
	/** 랜덤 암호화 및 메시지 다이제스트 플래그 */
	private int mdFlag;
	  
	/** 암복호화 및 처리 방식 플레그 */
	private int flag;
	  
	/** 키 */
	private byte[] key;
	  
	/** IV */
	private byte[] iv;
	  
	/** 마스킹 */
	private String Masking;
	  
	/** 부분 암호화 사용 여부 */
	private String UsePartEnc;
	  
	/** 부분 시작 */
	private int partEncIndexStart;
	  
	/** 부분 끝*/
	private int partEncIndexEnd;
	  
	/** 부분 암호화 방식 */
	private byte EncryptIndexType;
	
	/** 해시 시작 */
	private int hashIndexStart;

	/**
	 *
	 * @param table 테이블
	 * @param column 컬럼
	 * @param date_from 날짜 시작
	 * @param date_to 날짜 끝 
	 * @param time_from 시간 시작
	 * @param time_to 시간 끝
	 * @param algorithm 알고리즘 
	 * @param key 키 
	 * @param iv IV
	 */
	public AuthorityInfo(String table, String column, int date_from,
			int date_to, int time_from, int time_to, String algorithm, byte[] key, byte[] iv) {
		this.table = table;
		this.column = column;
		this.validFromDate = date_from;
		this.validToDate = date_to;
		this.validFromTime = time_from;
		this.validToTime = time_to;
		this.algorithm = algorithm;
		// key and iv are kept as the given arrays, and getKey and getIv hand back those same
		// arrays, so changes by any holder are seen by all.
		this.key = key;
		this.iv = iv;
		// Masking starts as null and only setMasking assigns it. mdFlag, flag, the part and hash
		// indexes start at 0, so every doCheck* method except doCheckValidPeriod returns false
		// until its setter is called.
		this.Masking = null;
	}
	
	/**
	 *  부분 암호화 시작점 반환
	 * @return  부분 암호화 시작점
	 */
	public int getPartEncIndexStart() {
		return partEncIndexStart;
	}

	/**
	 * 부분 암호화 시작점 설정
	 * @param _partEncIndexStart 부분 시작점
	 */
	public void setPartEncIndexStart(int _partEncIndexStart) {
		partEncIndexStart = _partEncIndexStart;
	}

	/**
	 * 부분 암호화 종료 위치 반환
	 * @return 부분 암호화 종료 위치
	 */
	public int getPartEncIndexEnd() {
		return partEncIndexEnd;
	}
	/**
	 * 부분 암호화 종료 위치 설정
	 * @param _partEncIndexEnd 부분 암호화 종료 위치
	 */
	public void setPartEncIndexEnd(int _partEncIndexEnd) {
		partEncIndexEnd = _partEncIndexEnd;
	}
	
	/**
	 * 부분 해시 암호화의 시작 위치 반환
	 * @return 부분 해시 암호화의 시작 위치
	 */
	public int getHashIndexStart() {
		return hashIndexStart;
	}
	/**
	 * 부분 해시 암호화의 시작 위치 설정
	 * @param hashIndexStart 부분 해시 암호화 시작 위치
	 */
	public void setHashIndexStart(int hashIndexStart) {
		this.hashIndexStart = hashIndexStart;
	}
	
	/**
	 * 테이블 이름 반환
	 * @return 테이블 이름
	 */
	public String getTable() {
		return this.table;
	}
	
	/**
	 * 컬럼 이름 반환
	 * @return 컬럼 이름
	 */
	public String getColumn() {
		return this.column;
	}

	/**
	 * 메시지 다이제스트 플래그 사용 여부를 반환. mdFlag가 0이 아니면 true를, 아니면 false를 반환한다.
	 * @return 지정한 값
	 */
	public boolean doMdFalg() {
		if( mdFlag != 0 )
			return true;
		
		return false;
	}
	
	/**
	 * 메시지 다이제스트 플래그 설정
	 * @param mdFlag 지정할 값
	 */
	public void setMdFalg(int mdFlag) {
		
		this.mdFlag = mdFlag;
	}
	
	/**
	 * 플레그 설정
	 * @param flag 지정할 값
	 */
	public void setFlag(int flag) {
		
		this.flag = flag;
	}
	
	/**
	 * 마스킹 설정
	 * @param MaskingData 지정할 값
	 */
	public void setMasking(String MaskingData) {
		
		this.Masking = MaskingData;
	}
	
	/**
	 * 마스킹 값 반환
	 * @return 마스킹 값
	 */
	public String getMasking() {
		
		return this.Masking;
	}
	
	/**
	 * 암호화 알고리즘 반환
	 * @return 알고리즘 
	 */
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	/**
	 * IV 반환
	 * @return IV
	 */
	public byte[] getIv() {
		return this.iv;
	}
	
	/**
	 * 키 값 반환
	 * @return 키
	 */
	public byte[] getKey(){		
		return this.key;
	}
	
	/**
	 * 날짜 시작 반환
	 * @return 날짜 시작
	 */
	public int getValidFromDate() {
		return this.validFromDate;
	}

	/**
	 * 시간 시작 반환
	 * @return 시간 시작
	 */
	public int getValidFromTime() {
		return this.validFromTime;
	}

	/**
	 * 날짜 종료 반환
	 * @return 날짜 종료
	 */
	public int getValidToDate() {
		return this.validToDate;
	}

	/**
	 * 시간 종료 반환
	 * @return 시간 종료
	 */
	public int getValidToTime() {
		return this.validToTime;
	}
	
	/**
	 * 유효기간 시작(날짜와 시간) 반환
	 * @return 유효기간 시작  
	 */
	public long getValidFrom() {
		// String.valueOf of an int starts with "0" only for the value 0, so 0 is returned when
		// validFromDate is 0 or when the -1 no-period marker is set.
		String temp = String.valueOf(validFromDate);
		if( !temp.startsWith("0") && validFromDate != -1 && validFromTime != -1 ) {
			// Date and time digits are joined as text with the time padded to four digits. For
			// example, date 1234567 and time 930 give 12345670930, and time 5 gives 0005.
			temp = new StringBuffer(String.valueOf(temp)).append(String.format("%04d", validFromTime)).toString();
			return Long.valueOf(temp).longValue();
		} 
		
		return 0;
			
	}
	
	/**
	 * 유효 기간을 확인하는 메소드
	 * @return boolean result
	 */
	public boolean doCheckValidPeriod() {
		// A -1 in either start field means no period is set, and the check passes.
		if( validFromDate != -1 && validFromTime != -1 ) {
			
			// Only this exact combination of all four bounds returns false. If any one value
			// differs, the check goes on to the next test.
			if(validFromDate == 9999999 && validToDate == 100000000 && validFromTime == 0 && validToTime == 2400) 
				return false;
			
			// A period whose start equals its end in both date and time has zero length and fails.
			if( validFromDate == validToDate && validFromTime == validToTime )
				return false;
			
			return true;
		}
		else {
			return true;
		}
		
	}
	
	/**
	 * 유효기간 종료(날짜와 시간) 반환
	 * @return 유효기간 종료 
	 */
	public long getValidTo() {
		String temp = String.valueOf(validToDate);
		if( !temp.startsWith("0") && validToDate != -1 && validToTime != -1 ) {
			temp = new StringBuffer(String.valueOf(temp)).append(String.format("%04d", validToTime)).toString();
			return Long.valueOf(temp).longValue();
		}
		
		return 0;
	}
	/**
	 * 부분 암호화 검증을 위한 부분 암호화 적용 여부를 반환
	 * @return 부분 암호화 적용 여부
	 */
	public boolean doCheckPartEnc() {
		// A start index of 0 or less means partial encryption is off, so index 0 cannot mark a
		// part that starts at the first position.
		if( partEncIndexStart > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * 부분 해시 암호화 적용 여부를 반환
	 * @return 부분 해시 암호화 적용 여부
	 */
	public boolean doCheckPartHashEnc() {
		if(hashIndexStart > 0)
			return true;
		
		return false;
	}
	
	/**
	 * 암복호화 검증 레벨 확인
	 * @param ENCDEC 암복호화
	 * @return result
	 */
	public boolean doCheckFlag(int ENCDEC) {
		// Any single bit shared with ENCDEC is enough. With a multi-bit mask, not all of its bits
		// need to be set.
		if( (flag & ENCDEC) > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * 랜덤 암호화를 진행할 것인지 검증
	 * @return 랜덤 암호화 진행 여부
	 */
	public boolean doCheckRandEncrypt() {
		// Bit 1 of mdFlag selects random encryption and bit 2 selects message digest. doMdFalg is
		// true for any nonzero value, including other bits.
		if( (mdFlag & 1) > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * 해시 처리 여부
	 * @return 해시 처리 여부
	 */
	public boolean doCheckMessageDigest() {
		if( (mdFlag & 2) > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * 이중 암호화 처리 여부를 반환
	 * @return 이중 암호화 처리 여부
	 */
	public boolean doCheckDoubleEncrypt() {
		// The 0x4000 and 0x8000 bits live in the same flag that doCheckFlag tests, so an ENCDEC
		// mask containing them also reports these modes.
		if( (flag & 0x4000) > 0 ){
			return true;			
		}		
		return false;		
	}
	
	/**
	 * 데이터 마스킹 처리 여부를 반환
	 * @return 데이터 마스킹 처리 여부
	 */
	public boolean doCheckMasking() {
		if( (flag & 0x8000) > 0 ){			
			return true;
			
		}		
		return false;		
	}	
}
