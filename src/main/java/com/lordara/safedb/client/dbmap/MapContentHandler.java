/*
 * SAX handler that builds a table from map ids to lists of ResultInfo entries. A resultMap or
 * parameterMap element starts a new list and records its id. Each result element nested inside
 * becomes a ResultInfo added to the open list. The end tag stores the list in the table under that
 * id and clears the id.
 */
package com.lordara.safedb.client.dbmap;

import java.io.CharArrayWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapContentHandler extends DefaultHandler {

	private CharArrayWriter contents = new CharArrayWriter();

	private Hashtable map = new Hashtable();

	private Vector results = null;

	private Vector parameters = null;

	private String mapID = null;

	/**
	 * Name of the element that opened the current map; it decides whether a result goes to results
	 * or to parameters.
	 */
	private String mapName = null;

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		contents.reset();
		
		if( localName.equals("resultMap") ) {
			mapName = localName;
			results = new Vector();
			
			int len = attr.getLength();
			for( int i=0; i<len; i++ ) {
				// mapID is taken from the id attribute only.
				if( attr.getLocalName(i).equals("id") )
					mapID = attr.getValue(i);
			}
		}
		
		if( localName.equals("parameterMap") ) {
			mapName = localName;
			parameters = new Vector();
			
			int len = attr.getLength();
			for( int i=0; i<len; i++ ) {
				if( attr.getLocalName(i).equals("id") )
					mapID = attr.getValue(i);
			}
		}
		
		// A result element outside any map, or inside a map with no id attribute, is skipped
		// because mapID is then null.
		if( localName.equals("result") && mapID != null) {
			ResultInfo resultInfo = new ResultInfo();
			
			int len = attr.getLength();
			for( int i=0; i<len; i++ ) {
				String name = attr.getLocalName(i);
				String value = attr.getValue(i);
				
				// Attributes with names other than these five are ignored.
				if( name.equals("property") )
					resultInfo.setProperty(value);
				else if( name.equals("table") )
					resultInfo.setTable(value);
				else if( name.equals("column") )
					resultInfo.setColumn(value);
				else if( name.equals("encflag") )
					resultInfo.setEncflag(value);
				else if( name.equals("safeID") )
					resultInfo.setSafeID(value);
			}
			
			if( mapName.equals("resultMap") ) 
				results.add(resultInfo);
			else if( mapName.equals("parameterMap") ) 
				parameters.add(resultInfo);
				
		}
		
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if( localName.equals("resultMap") ) {
			// A later map with the same id replaces the stored list. getResults and getParameters
			// return only the last list of each kind.
			map.put(mapID, results);
			mapID = null;
		}
		
		if( localName.equals("parameterMap") ) {
			map.put(mapID, parameters);
			mapID = null;
		}
		
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		contents.write(ch, start, length);
	}

	public Hashtable getMap() {
		return map;
	}
	
	public Vector getResults() {
		return results;
	}
	
	public Vector getParameters() {
		return parameters;
	}
}
