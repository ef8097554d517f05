package com.lordara.safedb;

import com.lordara.core.util.Base64Util;

import java.io.IOException;

/**
 * Carries one table, column and data item to or from the server, plus any error code and text set
 * on it.
 */
public class CrypticInfo {
	private String property = null;
	private String table = null;
	private String column = null;
	private byte[] data = null;
    private String errorCode = null;
    private String errorString = null;
    private int size = 0;
    /**
     * Each field that is present is counted as a 4-byte length prefix plus its own bytes.
     */
    private int lengthSize = 4;
    
	/**
	 * SafeDB CrypticInfo.
	 */
    public CrypticInfo() {};
	
    /**
     * SafeDB CrypticInfo Constructor.
     * @param table a table name
     * @param column The column name
     */
	public CrypticInfo(String table,String column) {
		this.table = table;
		this.column = column;
	}
	
	/**
	 * get ProperTyIN
	 * @return property
	 */
	public String getProperty() {
		return property;
	}
	
	/**
	 * set PropertyIN
	 * @param property
	 */
	public void setProperty(String property){
		this.property = property;
	}
	
	/**
	 * get ColumnInfo
	 * @return column name
	 */
	public String getColumn() {
		return column;
	}
	
	/**
	 * set ColumnInfo
	 * @param column The Column name
	 */
	public void setColumn(String column){
		this.column = column;
	}
		
	/**
	 * get SafeDBDate
	 * If CrypticInfo is Return value, return the SafeDB data.
	 * @return data
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * set Original Data.
	 * @param orgData The data
	 */
	public void setData(byte[] orgData) {
		this.data = orgData;
	}
	
	/**
	 * get the table name.
	 * @return The table name.
	 */
	public String getTable() {
		return table;
	}
	
	/**
	 * Set The Table Name
	 * @param table 
	 */
	public void setTable(String table){
		this.table = table;
	}

	/**
	 * The ErrorCode
	 * @return errorcode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Set The ErrorCode
	 * @param errorCode
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * get the Error String
	 * @return error String 
	 */
	public String getErrorString() {
		return errorString;
	}

	/**
	 * set the Error String
	 * @param errorString
	 */
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	
	/**
	 * A blank table or column is skipped, but an empty data array still adds 4. Table and column
	 * bytes use the platform default charset. For example, table "T1", column "C" and 8 data bytes
	 * give 6 + 5 + 12 = 23.
	 */
	public int getTotalLength() {
        size = 0;
        if (table != null && !table.equals("")) size += lengthSize + table.getBytes().length;
        if (column != null && !column.equals("")) size += lengthSize + column.getBytes().length;
        if (data != null) size += lengthSize + data.length;
		return size;
	}
	
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Nothing is written unless property is set, so a fresh or property-less instance prints
        // as an empty string.
        if (property != null) {
            sb.append(new StringBuffer("PROPERTY : ").append(property).append("\n").toString());
            sb.append(new StringBuffer("Table : ").append(table).append("\n").toString());
            sb.append(new StringBuffer("COLUMN : ").append(column).append("\n").toString());
            if (data != null) {
                try {
                    String temp = new String(Base64Util.encode(data));
                    sb.append(new StringBuffer("Data : ").append(temp).append("\n").toString());
                } catch (IOException e) {
                    // A Base64 failure only drops the Data line. The rest of the text is still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
	
}
