/*
 * Plain bean with two string properties, ssn and name, each read and written through a getter and
 * setter.
 */
package com.lordara.safedb.legacy;

/** The bean of conf/Member_enc.xml. */
public class Member {

	private String ssn;
	private String name;

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
