/*
 * Parses SafeDBMap_config.xml with a Xerces SAX parser and SafeDBSetupHandler, then copies the
 * users, agents, settings and log properties into the given SafeDBConfigManager.
 */
package com.lordara.safedb.sdk.setup;

import com.lordara.safedb.sdk.manager.SafeDBConfigManager;
import com.lordara.safedb.sdk.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SafeDBSetupManager {
	private SafeDBSetupManager() {
	}
	/**
	 * The holder class creates the single instance on the first getInstance call, under the JVM's
	 * class initialisation lock.
	 */
	private static class LazyHolderSetupManager{
		private static final SafeDBSetupManager INSTANCE = new SafeDBSetupManager();
	}
	public static SafeDBSetupManager getInstance() {
		return LazyHolderSetupManager.INSTANCE;
	}
	
	/**
	 * obj must be an InputStream or a String path; a path is used to open SafeDBMap_config.xml
	 * through CommonUtil.
	 */
	public void processingXMLParsing(SafeDBConfigManager configManager, Object obj) {
		InputStream is = null;
		String path = "";
		
		try {
			SAXParser saxParser = new SAXParser();
			// do not resolve external entities or DTDs
			saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SafeDBSetupHandler sdHandler = new SafeDBSetupHandler(configManager);
			saxParser.setContentHandler(sdHandler);

			if(obj instanceof InputStream){
				System.out.println("read from xml as inputstream");
				is = (InputStream) obj;
			}else{
				path = (String) obj;
				is = CommonUtil.getInputStream(path, "SafeDBMap_config.xml");
			}
			// Without a stream, the manager's fields are left unchanged.
			if(is==null){
				System.out.println(" File Not Found : SafeDBMap_config.xml");
			}else{
				saxParser.parse(new InputSource(is));
				configManager.userInfoArrayList     = sdHandler.getDBUsers();
				configManager.agentList             = sdHandler.getAgentList();
				configManager.configInfo            = sdHandler.getConfigInfo();
				// path is "" when a stream was given.
				configManager.configInfo.printConfigInfo(path);
				// This is a static field, so the log properties are shared by all managers.
				SafeDBConfigManager.safedbLogProp           = sdHandler.getSafedbLogProp();
			}
	    } catch (SAXException e) {
	       e.printStackTrace();
	    }catch (IOException e) {
	       e.printStackTrace();
	    }finally{
	    	// close the stream
	    	try {
				// Caller-supplied streams are closed too.
				if(is!=null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
}
