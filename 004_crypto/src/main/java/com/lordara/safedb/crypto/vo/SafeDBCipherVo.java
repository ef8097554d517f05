package com.lordara.safedb.crypto.vo;

import com.lordara.safedb.crypto.util.SafeDBEncodingUtil;

import java.io.IOException;

/**
 * 
 * 암복호화에 필요한 정보 객체.
 * 
 */
public class SafeDBCipherVo {
  
  /**
   * Neither constructor sets this, so it stays 1 unless setCryptType is called.
   */
  private int cryptType = 1;

  private String algorithmName = null;
  private String algorithmMode = null;
  private String algorithmPadding = null;

  private byte[] algorithmKey = null;
  private byte[] algorithmIV = null;

  private String table = null;
  private String column = null;
  private String u_seq = null;

  /**
   * u_seq 값을 얻는다.
   * 
   * @return
   */
  public String getU_seq() {
    return u_seq;
  }

  /**
   * u_seq 값을 설정한다.
   * 
   * @param u_seq
   */
  public void setU_seq(String u_seq) {
    this.u_seq = u_seq;
  }

  /**
   * table과 column을 이은 키 값을 얻는다.
   * 
   * @return
   */
  public String getPK() {
    // Plain concatenation with no separator. A null part becomes the text "null", so table "T"
    // with a null column gives "Tnull".
    return table + column;
  }

  /**
   * table 값을 얻는다.
   * 
   * @return
   */
  public String getTable() {
    return table;
  }

  /**
   * table 값을 설정한다.
   * 
   * @param table
   */
  public void setTable(String table) {
    this.table = table;
  }

  /**
   * column 값을 얻는다.
   * 
   * @return
   */
  public String getColumn() {
    return column;
  }

  /**
   * column 값을 설정한다.
   * 
   * @param column
   */
  public void setColumn(String column) {
    this.column = column;
  }

  /**
   * 객체를 생성자함.
   * 
   * @param aTable
   * @param aColumn
   * @param aAlgorithmName
   * @param aAlgorithmMode
   * @param aAlgorithmPadding
   * @param aAlgorithmKey
   * @param aAlgorithmIV
   */
  public SafeDBCipherVo(String aTable, String aColumn, String aAlgorithmName, String aAlgorithmMode,
      String aAlgorithmPadding, String aAlgorithmKey, String aAlgorithmIV) {
    // Key and IV arrive as Base64 text and resolve to the private String setters, which decode
    // them. A null value leaves the field null; an undecodable key leaves it null, while an
    // undecodable IV is rejected.
    setTable(aTable);
    setColumn(aColumn);
    setAlgorithmName(aAlgorithmName);
    setAlgorithmMode(aAlgorithmMode);
    setAlgorithmPadding(aAlgorithmPadding);
    setAlgorithmKey(aAlgorithmKey);
    setAlgorithmIV(aAlgorithmIV);
  }

  /**
   * 객체를 생성자함.
   * 
   * @param aTable
   * @param aColumn
   * @param aAlgorithmName
   * @param aAlgorithmMode
   * @param aAlgorithmPadding
   * @param aAlgorithmKey
   * @param aAlgorithmIV
   */
  public SafeDBCipherVo(String aTable, String aColumn, String aAlgorithmName, String aAlgorithmMode,
      String aAlgorithmPadding, byte[] aAlgorithmKey, byte[] aAlgorithmIV) {
    // The byte arrays are stored as given, not copied, so later changes the caller makes to them
    // show through here.
    setTable(aTable);
    setColumn(aColumn);
    setAlgorithmName(aAlgorithmName);
    setAlgorithmMode(aAlgorithmMode);
    setAlgorithmPadding(aAlgorithmPadding);
    setAlgorithmKey(aAlgorithmKey);
    setAlgorithmIV(aAlgorithmIV);
  }

  /**
   * cryptType
   * 
   * @return
   */
  public int getCryptType() {
    return cryptType;
  }

  /**
   * cryptType을 설정한다.
   * 
   * @param cryptType
   */
  public void setCryptType(int cryptType) {
    this.cryptType = cryptType;
  }

  /**
   * algorithmName
   * 
   * @return
   */
  public String getAlgorithmName() {
    return algorithmName;
  }

  /**
   * algorithmName을 설정한다.
   * 
   * @param algorithmName
   */
  public void setAlgorithmName(String algorithmName) {
    this.algorithmName = algorithmName;
  }

  /**
   * algorithmMode
   * 
   * @return
   */
  public String getAlgorithmMode() {
    return algorithmMode;
  }

  /**
   * algorithmMode을 설정한다.
   * 
   * @param algorithmMode
   */
  public void setAlgorithmMode(String algorithmMode) {
    this.algorithmMode = algorithmMode;
  }

  /**
   * algorithmPadding을 얻는다.
   * 
   * @return
   */
  public String getAlgorithmPadding() {
    return algorithmPadding;
  }

  /**
   * algorithmPadding을 설정한다.
   * 
   * @param algorithmPadding
   */
  public void setAlgorithmPadding(String algorithmPadding) {
    this.algorithmPadding = algorithmPadding;
  }

  /**
   * AlgorithmKey 바이트 배열을 얻는다.
   * 
   * @return
   */
  public byte[] getAlgorithmKey() {
    // Returns the stored array itself; writing into it changes this object's key.
    return algorithmKey;
  }

  /**
   * AlgorithmKey 바이트 배열을 설정한다.
   * 
   * @param algorithmKey
   */
  public void setAlgorithmKey(byte[] algorithmKey) {
    this.algorithmKey = algorithmKey;
  }

  /**
   * AlgorithmIV를 얻는데, 바이트 배열로 얻는다.
   * 
   * @return
   */
  public byte[] getAlgorithmIV() {
    return algorithmIV;
  }

  /**
   * AlgorithmIV를 바이트 배열로 설정한다.
   * 
   * @param algorithmIV
   */
  public void setAlgorithmIV(byte[] algorithmIV) {
    this.algorithmIV = algorithmIV;
  }

  /**
   * algorithmIV를 설정한다.
   * 
   * @param algorithmIV
   */
  private void setAlgorithmIV(String algorithmIV) {
    // A null argument is ignored rather than clearing the field.
    if (algorithmIV != null) {
      try {
        // A decoding failure is rejected with an IllegalArgumentException.
        this.algorithmIV = SafeDBEncodingUtil.Base64Decoding(algorithmIV.getBytes());
      } catch (IOException e) {
        throw new IllegalArgumentException("algorithmIV is not valid Base64", e);
      }
    }
  }

  /**
   * algorithmKey를 설정한다.
   * 
   * @param algorithmKey
   */
  private void setAlgorithmKey(String algorithmKey) {
    // As in setAlgorithmIV(String), null is ignored; here a decoding failure keeps the old
    // value.
    if (algorithmKey != null) {
      try {
        this.algorithmKey = SafeDBEncodingUtil.Base64Decoding(algorithmKey.getBytes());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String toString() {
    return "SafeDBCipherVo [cryptType=" + cryptType + ", algorithmName=" + algorithmName + ", algorithmMode="
        + algorithmMode + ", algorithmPadding=" + algorithmPadding + ", algorithmKey="
        + "[hidden], algorithmIV=[hidden], table=" + table
        + ", column=" + column + ", u_seq=" + u_seq + "]";
  }
}
