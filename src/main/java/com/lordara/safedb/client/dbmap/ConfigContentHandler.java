/*
 * SAX handler that turns a configuration document into SafeDBUserInfo objects and a list of map
 * configuration values. Each SafeDBUser element creates a new user, and its attributes, plus those
 * of the AUTH and DB elements that follow it, are copied onto that user through setters found by
 * reflection. The collected users and values are read through getDBUsers and getMapConfig after
 * parsing.
 */
package com.lordara.safedb.client.dbmap;

import java.io.CharArrayWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigContentHandler extends DefaultHandler {

	/**
	 * Users in document order; each entry is the same object that later AUTH and DB attributes
	 * fill in.
	 */
	private Vector userList = new Vector();
	
	/**
	 * Most recently opened SafeDBUser. AUTH and DB attributes are applied to it, so those elements
	 * must come after a SafeDBUser element.
	 */
	private SafeDBUserInfo dbUser = null;
	
	private Vector mapConfigList = new Vector();
	
	private CharArrayWriter contents = new CharArrayWriter();
	
	/**
	 * Public methods of SafeDBUserInfo, looked up once when the class loads and shared by every
	 * handler instance.
	 */
	static Method methods[] = null;
	
	static {
		Class cl = null;
		try {
			cl = Class.forName("com.lordara.safedb.client.dbmap.SafeDBUserInfo");
			methods = cl.getMethods();		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		contents.reset();
		
		// Elements are matched by local name, so the parser must report local names, as a
		// namespace-aware SAX parser does.
		if( localName.equals("SafeDBUser") ) {
			dbUser = new SafeDBUserInfo();
			
			userList.addElement(dbUser);
			
			int len = attr.getLength();
			for( int i=0; i<len; i++ ) {
				String temp = attr.getLocalName(i);
				resetValue(dbUser, temp, attr.getValue(i), methods);
			}
		}
		
		if( localName.equals("AUTH") ) {
			int len = attr.getLength();
			
			for( int i=0; i<len; i++ ) {
				String temp = attr.getLocalName(i);
				resetValue(dbUser, temp, attr.getValue(i), methods);
			}
		}
		
		if( localName.equals("DB") ) {
			int len = attr.getLength();
			
			for( int i=0; i<len; i++ ) {
				String temp = attr.getLocalName(i);
				resetValue(dbUser, temp, attr.getValue(i), methods);
			}
		}
		
		// Every attribute value is kept in attribute order, whatever the attribute's name.
		if( localName.equals("SQLMAPCONF") ) {
			int len = attr.getLength();
			for( int i=0; i<len; i++ ) {
				mapConfigList.add(attr.getValue(i));
			}			
		}
		
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		contents.write(ch, start, length);
	}
	
	public Vector getDBUsers() {
		return userList;
	}
	
	public Vector getMapConfig() {
		return mapConfigList;
	}
	
	// 속성 이름에 맞는 setter("set" + 첫 글자 대문자 이름)를 찾아 값을 설정한다
	private Object resetValue(Object obj, String name, String value, Method methods[]) {
		Object result = null;
		for( int i=0; i<methods.length; i++ ) {
			if( methods[i].getName().startsWith("set") ) {
				String temp = "";
				
				// Only the first character is upper-cased, so the attribute userId maps to
				// setUserId.
				temp = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
				temp = new StringBuffer("set").append(temp).toString();
				
				String bStr[] = new String[1];
				// Each public method with that name is invoked with the value as its single String
				// argument. A reflective failure is printed and the scan continues.
				if( methods[i].getName().equals(temp) ) {
					bStr[0] = value;
					try {
						obj = methods[i].invoke(obj, bStr);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}					
				}
			}
		}
		
		return result;
	}
}
