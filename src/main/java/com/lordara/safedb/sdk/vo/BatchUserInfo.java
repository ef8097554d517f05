/*
 * Holds one batch statement's target user, table, column names, policy names and the indexes of
 * columns to encrypt, and collects the String[] rows added one at a time for later processing.
 */
package com.lordara.safedb.sdk.vo;

import java.util.ArrayList;

/**
 * SQL문의 batch 쿼리에 대한 VO 클래스
 *
 */
public class BatchUserInfo {


    /* 데이터베이스 */
    private String safeDBUser;

    /* 테이블 */
    private String safeDBTable;

    /* 컬럼*/
    private String[] safeDBColumns;

    /* 정책 */
    private String[] policyNames;

    /* 암호화 대상 컬럼 번호 */
    private int[] encryptColumnNums;

    /* 암호화 대상 데이터(String[]) 목록  */
    private ArrayList cryptoList = new ArrayList();


    public String getSafeDBUser() {
        return this.safeDBUser;
    }


    public void setSafeDBUser(String safeDBUser) {
        this.safeDBUser = safeDBUser;
    }


    public String getSafeDBTable() {
        return this.safeDBTable;
    }


    public void setSafeDBTable(String safeDBTable) {
        this.safeDBTable = safeDBTable;
    }


    public String[] getSafeDBColumns() {
        return this.safeDBColumns;
    }


    public void setSafeDBColumns(String[] safeDBColumns) {
        this.safeDBColumns = safeDBColumns;
    }


    /**
     * Returns the stored array itself, so a caller's edits to it change this object's state.
     */
    public int[] getEncryptColumnNums() {
        return this.encryptColumnNums;
    }


    public void setEncryptColumnNums(int[] encryptColumnNums) {
        this.encryptColumnNums = encryptColumnNums;
    }


    /**
     * Returns the live list; rows added through it or through addCryptoList appear in both.
     */
    public ArrayList getCryptoList() {
        return this.cryptoList;
    }


    /**
     * Replacing the list with null makes any later addCryptoList call throw NullPointerException.
     */
    public void setCryptoList(ArrayList cryptoList) {
        this.cryptoList = cryptoList;
    }

    /**
     * Each row is kept by reference and in call order, with no check that its length matches the
     * columns.
     */
    public void addCryptoList(String[] cryptoArray) {
        this.cryptoList.add(cryptoArray);
    }


    public String[] getPolicyNames() {
        return this.policyNames;
    }


    public void setPolicyNames(String[] policyNames) {
        this.policyNames = policyNames;
    }


}
