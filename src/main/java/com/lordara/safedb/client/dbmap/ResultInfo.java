/*
 * Holds one mapping entry read from a map file: the property, table, column, encflag and safeID
 * strings, each null until its setter is called.
 */
package com.lordara.safedb.client.dbmap;

public class ResultInfo {

	private String property = null;
	
	private String table = null;
	
	private String column = null;
	
	/**
	 * Kept as text exactly as it was read; this class neither parses nor checks it.
	 */
	private String encflag = null;
	
	private String safeID = null;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getEncflag() {
		return encflag;
	}

	public void setEncflag(String encflag) {
		this.encflag = encflag;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getSafeID() {
		return safeID;
	}

	public void setSafeID(String safeID) {
		this.safeID = safeID;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
	
	/**
	 * Builds a block framed by separator lines, with one labelled line per field. An unset field
	 * prints as null, for example "# TABLE : null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("=================================================\n");
		sb.append(new StringBuffer("# PROPERTY : ").append(property).append("\n").toString());
		sb.append(new StringBuffer("# TABLE : ").append(table).append("\n").toString());
		sb.append(new StringBuffer("# COLUMN : ").append(column).append("\n").toString());
		sb.append(new StringBuffer("# ENCFLAG : ").append(encflag).append("\n").toString());
		sb.append(new StringBuffer("# SAFEID : ").append(safeID).append("\n").toString());
		sb.append("=================================================\n");

		return sb.toString();
	}
}
