/*
 * Encrypts and decrypts String properties of beans, String values of maps, lists of either, and
 * raw byte arrays by sending batched requests to SafeDB servers through a connector. For beans and
 * maps, a map file held in the config manager's handler table supplies entries for each map id,
 * naming a property, its encflag, table, column and safe ID. Each flagged, non-blank value becomes
 * a RequestMsgContext that pairs a server access with a CrypticInfo; the connector handles the
 * whole batch and each returned CrypticInfo is written back under the property it carries. isLogin
 * builds the list of logged-in accesses and sets the connector from them, while the config
 * manager's done flag and cached list let later calls skip the logins. The other public methods
 * create a connector themselves when none exists.
 */
package com.lordara.safedb.client.dbmap;

import com.lordara.safedb.CrypticInfo;
import com.lordara.safedb.RequestMsgContext;
import com.lordara.safedb.SafeDBAccess;
import com.lordara.safedb.common.SafeDBException;
import com.lordara.safedb.connect.SafeDBBasicConnector;
import com.lordara.safedb.connect.SocketPoolConnector;
import com.lordara.safedb.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Relies on scm, safeDBUsers, safeDBAccesses, connector, appObject, logger and getDBAccess
 * inherited from SafeDBMap; connector and safeDBAccesses are per-instance fields that the methods
 * below read and replace.
 */
public class SafeDBMapWithDaemon extends SafeDBMap {

	/**
	 * Logs in to every configured SafeDB server once and caches the
	 * resulting accesses in the config manager.
	 * 
	 * @return always true
	 * @throws SafeDBException if a login fails with an error
	 */
	public Boolean isLogin() throws SafeDBException {
		Boolean result = null;
		// When the config manager already records a completed login, the cached accesses are
		// reused and no server is contacted; safeDBAccesses then points at the shared list, so
		// instances sharing scm see the same accesses.
		if (scm.isDoLogin()) {
			result = new Boolean(true);
			safeDBAccesses = scm.getSafeDBAccesses();
			return result;
		}

		SafeDBAccess tempDBAccess;
		SafeDBUserInfo tempInfo;
		boolean allLoggedIn = true;
		// A fresh list is built on each full login run, so accesses from an earlier partial run
		// are not carried over. With no configured users the loop does nothing, an empty list is
		// cached and the done flag is set to true.
		safeDBAccesses = new Vector();
		for (int i = 0; i < this.safeDBUsers.size(); i++) {
			tempInfo = (SafeDBUserInfo) safeDBUsers.get(i);
			// One access is built per configured user from that user's ip, port and sid, and it
			// receives scm before login so that login can read the configuration.
			tempDBAccess = new SafeDBAccess(tempInfo.getIp(),
					tempInfo.getPort(), tempInfo.getSid());
			tempDBAccess.setSafeDBConfigManager(this.scm);
			// When a login returns false, that user is left out of the list. Accesses gathered
			// for the other users are kept.
			if (!tempDBAccess.login(appObject, tempInfo.getId(),
					tempInfo.getPassword(), tempInfo.getToken())) {
				allLoggedIn = false;
			} else {
				safeDBAccesses.add(tempDBAccess);
			}

			// connector is overwritten on every pass, whatever the login result, so after the loop
			// it holds the connector of the last configured user's access. Example: with users A
			// and B, the connector from B's access is kept even when B's login returned false.
			connector = tempDBAccess.getSafeDBConnectorIF();

		}
		// The done flag is set only when every login succeeded, so a later call logs in again
		// after any login returned false.
		scm.setDoLogin(allLoggedIn);
		// The list is cached even after a partial failure; a later call sees isDoLogin false, logs
		// in again and replaces it.
		scm.setSafeDBAccesses(safeDBAccesses);
		result = new Boolean(true);
		return result;
	}

	/**
	 * Encrypts the properties of the given object that are flagged with
	 * encflag YES in the map file named after its class ("_enc.xml").
	 * Values are read and written back through the bean's getters and
	 * String setters.
	 * 
	 * @param parameterMapID
	 *            id of the entry in the map file
	 * @param org_object
	 *            bean whose properties are encrypted in place
	 * @return the same object with encrypted property values
	 * @throws SafeDBException
	 */
	public Object encrypt(String parameterMapID, Object org_object)
			throws SafeDBException {
		// Lazy connector set-up: when isLogin has not set one, doUserSocketPool picks a
		// SocketPoolConnector or a SafeDBBasicConnector, and it gets scm before any request goes
		// out. Once created, it is kept and reused by every later call on this instance.
		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			this.connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Vector temp = null;

		Object[] obj;
		String encValue;
		String orgValue;
		Class[] paramTypes;
		String getterMethodName, setterMethodName;

		// result aliases org_object, so the caller's bean is changed in place and the same
		// reference is returned.
		Object result = org_object;
		CrypticInfo[] resultInfos = null;

		ResultInfo resultInfo;
		CrypticInfo tempCrypticInfo;
		SafeDBAccess tempAccess;

		RequestMsgContext reqMsgCtx;

		// Setters are looked up with a single String parameter, so each flagged property needs a
		// public setter taking a String on the bean's class.
		paramTypes = new Class[] { String.class };
		temp = new Vector();

		Hashtable tempMapHandlerList = this.scm.getMapHandlerList();
		// The map file key comes from the bean's runtime class, so a subclass needs its own file
		// entry. Example: if Util.getClassName yields Member, the key looked up is Member_enc.xml.
		String mapFileName = Util.getClassName(result.getClass().getName())
				+ "_enc.xml";
		MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
				.get(mapFileName);
		if (tempMapContentHandler == null)
			throw new SafeDBException(
					"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");
		else {
			// parameterMapID must name an entry in that file, since the loop below calls size() on
			// whatever is returned here.
			results = (Vector) tempMapContentHandler.getMap()
					.get(parameterMapID);
		}

		for (int i = 0; i < results.size(); i++) {
			resultInfo = (ResultInfo) results.get(i);
			getterMethodName = Util.getGetterName(resultInfo.getProperty());
			orgValue = null;
			// The flag test ignores case, so yes or Yes also qualify; any other value leaves the
			// property untouched and adds no request.
			if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
				try {
					// The getter takes no arguments and its result is cast to String; a flagged
					// property whose getter returns another type ends in a SafeDBException that
					// carries the ClassCastException message.
					orgValue = (String) result
							.getClass()
							.getMethod(getterMethodName, null)
							.invoke(org_object, null);
				} catch (Exception e) {
					throw new SafeDBException(e.getMessage());
				}

				// Null, empty and whitespace-only values are skipped, so they stay as they are in
				// the bean and add no request. Example: a value of two spaces trims to length 0
				// and is not sent.
				if (orgValue == null || orgValue.getBytes().length == 0
						|| orgValue.trim().length() == 0)
					continue;
				// The entry's getSafeID value chooses the server access for this value, so one
				// batch may hold requests for several servers.
				tempAccess = getDBAccess(resultInfo.getSafeID());
				tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
						resultInfo.getColumn());
				tempCrypticInfo.setProperty(resultInfo.getProperty());
				try {
					// Plaintext is sent as UTF-8 bytes, which is the charset the decrypt methods
					// use to decode the server's output.
					tempCrypticInfo.setData(orgValue.getBytes("UTF-8"));
				} catch (Exception e) {
					throw new SafeDBException(e.getMessage());
				}

				reqMsgCtx = new RequestMsgContext(tempAccess, tempCrypticInfo);
				temp.add(reqMsgCtx);
			}

		}

		// nothing to encrypt
		if (temp.size() == 0)
			return result;
		// A single connector call processes every collected request together.
		resultInfos = connector.encrypt(temp);

		// When exactly one entry comes back and it carries an error code, the call fails; nothing
		// has been written to the bean yet at this point, so it keeps its original values.
		if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null) {
			result = null;
			throw new SafeDBException(resultInfos[0].getErrorCode(),
					resultInfos[0].getErrorString());
		}

		for (int i = 0; i < resultInfos.length; i++) {
			// The setter is chosen from the property carried by each response, not from its
			// position, so responses are matched to bean properties by name.
			setterMethodName = Util.getSetterName(resultInfos[i].getProperty());
			obj = new Object[1];
			encValue = null;
			// The encrypted bytes become a String in the platform default charset, and the full
			// value is logged together with its byte length.
			encValue = new String(resultInfos[i].getData());
			logger.info("RESP[ " + i + "] : "
					+ new String(resultInfos[i].getData()) + "("
					+ resultInfos[i].getData().length + ")");
			obj[0] = encValue;
			try {
				// Reflection failures, including a missing setter, are rethrown as SafeDBException
				// with only the message; properties already set earlier in this loop stay set.
				result.getClass().getMethod(setterMethodName, paramTypes)
						.invoke(result, obj);
			} catch (Exception e) {
				throw new SafeDBException(e.getMessage());
			}

		}
		return result;
	}

	/**
	 * Encrypts the values of the given map whose keys are flagged with
	 * encflag YES in the named map file.
	 * 
	 * @param parameterMapID
	 *            id of the entry in the map file
	 * @param orgMap
	 *            map whose values are encrypted in place
	 * @param uniqueID
	 *            name of the map file, ".xml" is appended if missing
	 * @return the same map with encrypted values
	 * @throws SafeDBException
	 */
	public Map encrypt(String parameterMapID, Map orgMap, String uniqueID)
			throws SafeDBException {
		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		// resultMap aliases orgMap, so the caller's map is updated in place and the same reference
		// is returned.
		Map resultMap = orgMap;
		Vector results = null;
		CrypticInfo[] resultInfos = null;
		Vector temp = new Vector();

		Hashtable tempMapHandlerList = this.scm.getMapHandlerList();
		// The suffix check ignores case, but the name is then used unchanged as a case-sensitive
		// Hashtable key. Example: member becomes member.xml, while Member.XML is looked up as
		// Member.XML.
		if (!uniqueID.toUpperCase().endsWith(".XML"))
			uniqueID += ".xml";
		String mapFileName = uniqueID;
		MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
				.get(mapFileName);
		if (tempMapContentHandler == null)
			throw new SafeDBException(
					"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");
		else {
			results = (Vector) tempMapContentHandler.getMap()
					.get(parameterMapID);
		}

		ResultInfo resultInfo;
		SafeDBAccess tempAccess;
		CrypticInfo tempCrypticInfo;
		RequestMsgContext reqMsgCtx;
		String orgValue;
		String tempKey;
		for (int i = 0; i < results.size(); i++) {

			resultInfo = (ResultInfo) results.get(i);
			orgValue = null;
			if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
				tempKey = resultInfo.getProperty();
				// Every flagged property must be present as a key, even one whose value would be
				// skipped as blank; a missing key fails the whole call before anything is sent.
				if (!resultMap.containsKey(tempKey))
					throw new SafeDBException(
							"Map does not have key in which is maching map xml file");

				// Values under flagged keys must be Strings; any other type makes this cast throw
				// ClassCastException, which is not wrapped in SafeDBException.
				orgValue = (String) resultMap.get(tempKey);

				if (orgValue == null || orgValue.getBytes().length == 0
						|| orgValue.trim().length() == 0)
					continue;
				tempAccess = getDBAccess(resultInfo.getSafeID());
				tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
						resultInfo.getColumn());
				tempCrypticInfo.setProperty(resultInfo.getProperty());
				try {

					tempCrypticInfo.setData(orgValue.getBytes("UTF-8"));
				} catch (Exception e) {
					throw new SafeDBException(e.getMessage());
				}

				reqMsgCtx = new RequestMsgContext(tempAccess, tempCrypticInfo);
				temp.add(reqMsgCtx);
			}

		}

		// With nothing to send, the same map is returned unchanged and the server is not called.
		if (temp.size() == 0)
			return resultMap;
		resultInfos = connector.encrypt(temp);

		if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null) {
			resultMap = null;
			throw new SafeDBException(resultInfos[0].getErrorCode(),
					resultInfos[0].getErrorString());
		}
		String encValue;
		for (int i = 0; i < resultInfos.length; i++) {
			tempKey = resultInfos[i].getProperty();
			// Each response's property must still be a key in the map; the value is then replaced
			// with put, so the ciphertext overwrites the plaintext entry.
			if (!resultMap.containsKey(tempKey))
				throw new SafeDBException(
						"Map does not have key in which is maching map xml file");

			encValue = null;
			encValue = new String(resultInfos[i].getData());
			logger.info("RESP[ " + i + "] : "
					+ new String(resultInfos[i].getData()) + "("
					+ resultInfos[i].getData().length + ")");

			resultMap.put(tempKey, encValue);
		}
		return resultMap;
	}

	/**
	 * Decrypts the properties of the given object that are flagged with
	 * encflag YES in the map file named after its class ("_enc.xml").
	 * 
	 * @param resultMapID
	 *            id of the entry in the map file
	 * @param org_object
	 *            bean whose properties are decrypted in place
	 * @return the same object with decrypted property values
	 * @throws SafeDBException
	 */
	public Object decrypt(String resultMapID, Object org_object)
			throws SafeDBException {
		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Object[] obj = null;
		Vector temp = null;
		// The bean is decrypted in place: the getter supplies the stored ciphertext and the setter
		// receives the plaintext.
		Object result = org_object;
		CrypticInfo[] resultInfos = null;
		
		Class[] paramTypes;
		String getterMethodName, setterMethodName, decValue, orgValue;
		paramTypes = new Class[] { String.class };
		temp = new Vector();

		Hashtable tempMapHandlerList = this.scm.getMapHandlerList();
		String mapFileName = Util.getClassName(result.getClass().getName())
				+ "_enc.xml";
		MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
				.get(mapFileName);
		if (tempMapContentHandler == null)
			throw new SafeDBException(
					"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");

		else
			results = (Vector) tempMapContentHandler.getMap().get(resultMapID);

		SafeDBAccess tempAccess;
		ResultInfo resultInfo;
		CrypticInfo tempCrypticInfo;

		RequestMsgContext reqMsgCtx;

		// Entries are read as in the bean encrypt method; only flagged, non-blank values are sent,
		// and the others stay as stored.
		for (int i = 0; i < results.size(); i++) {
			resultInfo = (ResultInfo) results.get(i);
			getterMethodName = Util.getGetterName(resultInfo.getProperty());
			orgValue = null;
			if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
				try {
					orgValue = (String) result
							.getClass()
							.getMethod(getterMethodName, null)
							.invoke(org_object, null);
				} catch (Exception e) {
					throw new SafeDBException(e.getMessage());
				}			
				if (orgValue == null || orgValue.getBytes().length == 0
						|| orgValue.trim().length() == 0)
					continue;


				tempAccess = getDBAccess(resultInfo.getSafeID());
				tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
						resultInfo.getColumn());
				tempCrypticInfo.setProperty(resultInfo.getProperty());
				// Ciphertext is turned into bytes with the platform default charset, the same
				// charset encrypt uses to turn returned bytes into the stored String.
				tempCrypticInfo.setData(orgValue.getBytes());

				reqMsgCtx = new RequestMsgContext(tempAccess, tempCrypticInfo);
				temp.add(reqMsgCtx);

			}

		}

		// nothing to decrypt
		if (temp.size() == 0)
			return result;
		// All flagged properties of the bean go to the connector in one decrypt call.
		resultInfos = connector.decrypt(temp);
		if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null) {
			result = null;
			throw new SafeDBException(resultInfos[0].getErrorCode(),
					resultInfos[0].getErrorString());
		}

		for (int i = 0; i < resultInfos.length; i++) {
			setterMethodName = Util.getSetterName(resultInfos[i].getProperty());
			obj = new Object[1];
			decValue = null;
			try {
				// Decrypted bytes are decoded as UTF-8, matching how encrypt sends plaintext; only
				// the byte length is logged here, not the decrypted value.
				decValue = new String(resultInfos[i].getData(), "UTF-8");
			} catch (Exception e) {
				throw new SafeDBException(e.getMessage());
			}
			logger.info("RESP[ " + i + "] : ("
					+ resultInfos[i].getData().length + ")");
			obj[0] = decValue;
			try {
				result.getClass().getMethod(setterMethodName, paramTypes)
						.invoke(result, obj);
			} catch (Exception e) {
				throw new SafeDBException(e.getMessage());
			}

		}
		return result;
	}

	/**
	 * Decrypts the values of the given map whose keys are flagged with
	 * encflag YES in the named map file.
	 * 
	 * @param resultMapID
	 *            id of the entry in the map file
	 * @param orgMap
	 *            map whose values are decrypted in place
	 * @param uniqueID
	 *            name of the map file, ".xml" is appended if missing
	 * @return the same map with decrypted values
	 * @throws SafeDBException
	 */
	public Map decrypt(String resultMapID, Map orgMap, String uniqueID)
			throws SafeDBException {
		if (this.connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}

			this.connector.setSafeDBConfigManager(this.scm);
		}
		Map resultMap = orgMap;
		Vector results = null;
		CrypticInfo[] resultInfos = null;
		Vector temp = new Vector();
		Hashtable tempMapHandlerList = this.scm.getMapHandlerList();

		// Same case-insensitive suffix rule as the map encrypt method: the name gains .xml only
		// when it does not already end with it.
		if (!uniqueID.toUpperCase().endsWith(".XML"))
			uniqueID += ".xml";
		String mapFileName = uniqueID;
		MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
				.get(mapFileName);
		if (tempMapContentHandler == null)
			throw new SafeDBException(
					"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file");
		else {
			results = (Vector) tempMapContentHandler.getMap().get(resultMapID);
		}

		ResultInfo resultInfo;
		SafeDBAccess tempAccess;
		CrypticInfo tempCrypticInfo;

		RequestMsgContext reqMsgCtx;

		String orgValue;
		String tempKey;
		for (int i = 0; i < results.size(); i++) {

			resultInfo = (ResultInfo) results.get(i);
			orgValue = null;

			if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
				tempKey = resultInfo.getProperty();
				// A flagged key missing from the map fails the whole call before any request is
				// sent.
				if (!resultMap.containsKey(tempKey))
					throw new SafeDBException(
							"Map does not have key in which is maching map xml file");

				orgValue = (String) resultMap.get(tempKey);
				if (orgValue == null || orgValue.getBytes().length == 0
						|| orgValue.trim().length() == 0)
					continue;
				tempAccess = getDBAccess(resultInfo.getSafeID());
				tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
						resultInfo.getColumn());
				tempCrypticInfo.setProperty(resultInfo.getProperty());
				// Ciphertext bytes use the platform default charset, as in the bean decrypt.
				tempCrypticInfo.setData(orgValue.getBytes());

				reqMsgCtx = new RequestMsgContext(tempAccess, tempCrypticInfo);
				temp.add(reqMsgCtx);
			}
		}

		if (temp.size() == 0)
			return resultMap;

		resultInfos = this.connector.decrypt(temp);

		if (resultInfos.length == 1 && resultInfos[0].getErrorCode() != null) {

			resultMap = null;
			throw new SafeDBException(resultInfos[0].getErrorCode(),
					resultInfos[0].getErrorString());
		}

		String decValue;
		for (int i = 0; i < resultInfos.length; i++) {
			tempKey = resultInfos[i].getProperty();

			// Each response is matched to its map entry by the property name it carries, so the
			// order of responses does not matter.
			if (!resultMap.containsKey(tempKey)) {
				throw new SafeDBException(
						"Map does not have key in which is maching map xml file");
			}

			decValue = null;
			try {
				decValue = new String(resultInfos[i].getData(), "UTF-8");
			} catch (Exception e) {
				throw new SafeDBException(e.getMessage());
			}
			logger.info("RESP[ " + i + "] : ("
					+ resultInfos[i].getData().length + ")");
			// The decrypted String replaces the ciphertext under the same key.
			resultMap.put(tempKey, decValue);
		}
		return resultMap;
	}

	/**
	 * Decrypts every bean in the list, each using the map file named after
	 * its class ("_enc.xml").
	 * 
	 * @param resultMapID
	 * 		id of the entry in the map files
	 * @param orgList
	 * 		list of beans, maps are not allowed
	 * @return
	 * 		list of the decrypted beans
	 * @throws SafeDBException
	 */
	public List decrypt(String resultMapID, List orgList) throws SafeDBException
	{
		// The returned list is new, but it holds the same element objects, and those are changed
		// in place.
		List resultList = new Vector();

		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Vector temp = null;

		Object result;
		CrypticInfo[] resultInfos = null;
		Object[] obj;
		String getterMethodName, setterMethodName, decValue, orgValue;
		Class[] paramTypes = new Class[] { String.class };

		Hashtable tempMapHandlerList;
		String mapFileName;
		MapContentHandler tempMapContentHandler;
		SafeDBAccess tempAccess;
		ResultInfo resultInfo;
		CrypticInfo tempCrypticInfo;
		RequestMsgContext reqMsgCtx;

		int size = orgList.size();
		for (int i = 0; i < size; i++) {
			results = null;
			temp = new Vector();
			result = orgList.get(i);
			resultInfos = null;

			// Map elements are rejected because this variant reads and writes through getters and
			// setters; lists of maps go to the variant that takes map file names.
			if (result instanceof java.util.Map) {
				throw new SafeDBException(
						"This API have to use Object in List.");
			}
            
            tempMapHandlerList = this.scm.getMapHandlerList();

			// Each element's own class selects its map file, so a list may mix bean classes as
			// long as each class has a file.
			mapFileName = Util.getClassName(result.getClass().getName()) + "_enc.xml";
			tempMapContentHandler = (MapContentHandler)tempMapHandlerList.get(mapFileName);
			if(tempMapContentHandler == null)	throw new SafeDBException("There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			else
				results = (Vector) tempMapContentHandler.getMap()
						.get(resultMapID);

			for (int j = 0; j < results.size(); j++) {
				resultInfo = (ResultInfo) results.get(j);
				getterMethodName = Util.getGetterName(resultInfo.getProperty());
				orgValue = null;
				if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
					try {
						orgValue = (String) result
								.getClass()
								.getMethod(getterMethodName, null)
								.invoke(result, null);
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}

					if (orgValue == null || orgValue.getBytes().length == 0
							|| orgValue.trim().length() == 0)
						continue;
					tempAccess = getDBAccess(resultInfo.getSafeID());
					tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
							resultInfo.getColumn());
					tempCrypticInfo.setProperty(resultInfo.getProperty());
					tempCrypticInfo.setData(orgValue.getBytes());

					reqMsgCtx = new RequestMsgContext(tempAccess,
							tempCrypticInfo);
					temp.add(reqMsgCtx);
				}
			}

			// One connector call is made per element, not one for the whole list; if a later
			// element fails, earlier elements have already been changed and are not restored.
			if (temp.size() != 0) {

				resultInfos = connector.decrypt(temp);

				if (resultInfos.length == 1
						&& resultInfos[0].getErrorCode() != null) {
					result = null;
					throw new SafeDBException(resultInfos[0].getErrorCode(),
							resultInfos[0].getErrorString());
				}

				for (int j = 0; j < resultInfos.length; j++) {
					setterMethodName = Util.getSetterName(resultInfos[j]
							.getProperty());
					obj = new Object[1];
					decValue = null;
					try {
						decValue = new String(resultInfos[j].getData(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new SafeDBException(e.getMessage());
					}
					logger.info("RESP[ " + j + "] : ("
							+ resultInfos[j].getData().length + ")");
					obj[0] = decValue;
					try {
						result.getClass().getMethod(setterMethodName,
								paramTypes).invoke(result, obj);
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}
				}
				// Elements are added whether or not they had anything to decrypt, so the output
				// list keeps the input's size and order.
				resultList.add(result);
			} else {
				resultList.add(result);
			}
		}
		return resultList;
	}

	/**
	 * Decrypts every map in the list, each using the map file at the same
	 * index in mapFilesName.
	 * 
	 * @param resultMapID
	 *            id of the entry in the map files
	 * @param orgList
	 *            list of maps whose values are decrypted in place
	 * @param mapFilesName
	 *            map file names, ".xml" is appended if missing
	 * @return list of the decrypted maps
	 * @throws SafeDBException
	 */
	public List decrypt(String resultMapID, List orgList, String[] mapFilesName)
			throws SafeDBException {
		// The returned list is new but holds the caller's maps, which are decrypted in place.
		List resultList = new Vector();

		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Map resultMap = null;

		Object tmpElement;
		CrypticInfo[] resultInfos = null;

		int size = orgList.size();
		for (int i = 0; i < size; i++) {
			results = null;
			resultInfos = null;
			tmpElement = orgList.get(i);

			// Any non-Map element stops the call, even after earlier maps were already decrypted.
			if (!(tmpElement instanceof Map))
				throw new SafeDBException(
						"Parameter List must have elememnts of the Map type");
			resultMap = (Map) tmpElement;
			// mapFilesName is read by index, so it needs at least as many entries as orgList;
			// entry i names the map file for element i.
			String mapFileName = mapFilesName[i];

			Hashtable tempMapHandlerList = this.scm.getMapHandlerList();

			if (!mapFileName.toUpperCase().endsWith(".XML"))
				mapFileName += ".xml";
			MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
					.get(mapFileName);
			if (tempMapContentHandler == null)
				throw new SafeDBException(
						"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			else {
				results = (Vector) tempMapContentHandler.getMap().get(
						resultMapID);
			}

			Vector temp = new Vector();
			ResultInfo resultInfo;
			SafeDBAccess tempAccess;
			CrypticInfo tempCrypticInfo;
			RequestMsgContext reqMsgCtx;
			String orgValue;
			String tempKey;

			for (int j = 0; j < results.size(); j++) {
				resultInfo = (ResultInfo) results.get(j);

				orgValue = null;
				if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
					tempKey = resultInfo.getProperty();
					// Every flagged key must exist in the current map, even if its value is blank
					// and will be skipped.
					if (!resultMap.containsKey(tempKey))
						throw new SafeDBException(
								"Map does not have key in which is maching map xml file");

					orgValue = (String) resultMap.get(tempKey);
					if (orgValue == null || orgValue.getBytes().length == 0
							|| orgValue.trim().length() == 0)
						continue;
					tempAccess = getDBAccess(resultInfo.getSafeID());
					tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
							resultInfo.getColumn());
					tempCrypticInfo.setProperty(resultInfo.getProperty());
					tempCrypticInfo.setData(orgValue.getBytes());

					reqMsgCtx = new RequestMsgContext(tempAccess,
							tempCrypticInfo);
					temp.add(reqMsgCtx);
				}
			}

			if (temp.size() != 0) {
				// One decrypt call per map; a failure here leaves the earlier maps in the list
				// already decrypted.
				resultInfos = this.connector.decrypt(temp);

				if (resultInfos.length == 1
						&& resultInfos[0].getErrorCode() != null) {
					resultMap = null;
					throw new SafeDBException(resultInfos[0].getErrorCode(),
							resultInfos[0].getErrorString());
				}

				String decValue;
				for (int j = 0; j < resultInfos.length; j++) {
					tempKey = resultInfos[j].getProperty();

					if (!resultMap.containsKey(tempKey)) {
						throw new SafeDBException(
								"Map does not have key in which is maching map xml file");
					}
					decValue = null;
					try {
						decValue = new String(resultInfos[j].getData(),
								"UTF-8");
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}
					logger.info("RESP[ " + j + "] : ("
							+ resultInfos[j].getData().length + ")");
					// The UTF-8 decoded plaintext replaces the ciphertext under the key named by
					// the response.
					resultMap.put(tempKey, decValue);
				}
				resultList.add(resultMap);
			} else {
				// Maps with nothing to decrypt are still added, so output positions match input
				// positions.
				resultList.add(resultMap);
			}

		}
		return resultList;

	}

	/**
	 * Encrypts every bean in the list, each using the map file named after
	 * its class ("_enc.xml").
	 * 
	 * @param paramMapID
	 *            id of the entry in the map files
	 * @param orgList
	 *            list of beans, maps are not allowed
	 * @return list of the encrypted beans
	 * @throws SafeDBException
	 */
	public List encrypt(String paramMapID, List orgList) throws SafeDBException {
		// The returned list is new but holds the caller's beans, each encrypted in place.
		List resultList = new Vector();

		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Vector temp = null;

		Object result;
		CrypticInfo[] resultInfos = null;
		Object[] obj;
		String getterMethodName, setterMethodName, encValue, orgValue;
		Class[] paramTypes = new Class[] { String.class };

		Hashtable tempMapHandlerList;
		String mapFileName;
		MapContentHandler tempMapContentHandler;
		SafeDBAccess tempAccess;
		ResultInfo resultInfo;
		CrypticInfo tempCrypticInfo;
		RequestMsgContext reqMsgCtx;

		int size = orgList.size();
		for (int i = 0; i < size; i++) {
			results = null;
			temp = new Vector();
			result = orgList.get(i);
			resultInfos = null;

			// Maps are refused here; lists of maps go to the variant that takes map file names.
			if (result instanceof java.util.Map) {
				throw new SafeDBException(
						"This API have to use Object in List.");
			}
			tempMapHandlerList = this.scm.getMapHandlerList();
			// As in the bean encrypt method, the key is derived from each element's runtime class,
			// so elements of different classes use different map files.
			mapFileName = Util.getClassName(result.getClass().getName())
					+ "_enc.xml";
			tempMapContentHandler = (MapContentHandler) tempMapHandlerList
					.get(mapFileName);

			if (tempMapContentHandler == null) {
				throw new SafeDBException(
						"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			}

			else
				results = (Vector) tempMapContentHandler.getMap().get(
						paramMapID);

			temp = new Vector();

			tempAccess = null;
			resultInfo = null;
			tempCrypticInfo = null;
			reqMsgCtx = null;

			for (int j = 0; j < results.size(); j++) {
				resultInfo = (ResultInfo) results.get(j);
				getterMethodName = Util.getGetterName(resultInfo.getProperty());
				orgValue = null;
				if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
					try {
						orgValue = (String) result
								.getClass()
								.getMethod(getterMethodName, null)
								.invoke(result, null);
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}

					// Blank values are skipped and stay as plaintext in the bean.
					if (orgValue == null || orgValue.getBytes().length == 0
							|| orgValue.trim().length() == 0)
						continue;
					tempAccess = getDBAccess(resultInfo.getSafeID());
					tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
							resultInfo.getColumn());
					tempCrypticInfo.setProperty(resultInfo.getProperty());
					try {
						// Plaintext goes out as UTF-8, which the decrypt methods use to decode the
						// server's output.
						tempCrypticInfo.setData(orgValue.getBytes("UTF-8"));
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}

					reqMsgCtx = new RequestMsgContext(tempAccess,
							tempCrypticInfo);
					temp.add(reqMsgCtx);
				}
			}

			if (temp.size() != 0) {
				// Each bean is sent in its own encrypt call; an error on a later bean leaves
				// earlier beans already encrypted.
				resultInfos = connector.encrypt(temp);
				if (resultInfos.length == 1
						&& resultInfos[0].getErrorCode() != null) {
					result = null;
					throw new SafeDBException(resultInfos[0].getErrorCode(),
							resultInfos[0].getErrorString());
				}

				for (int j = 0; j < resultInfos.length; j++) {
					setterMethodName = Util.getSetterName(resultInfos[j]
							.getProperty());
					obj = new Object[1];
					encValue = null;
					// Ciphertext is stored as a String in the platform default charset, which the
					// decrypt methods rely on when turning it back into bytes.
					encValue = new String(resultInfos[j].getData());
					logger.info("RESP[ " + j + "] : "
							+ new String(resultInfos[j].getData()) + "("
							+ resultInfos[j].getData().length + ")");
					obj[0] = encValue;
					try {
						result.getClass().getMethod(setterMethodName,
								paramTypes).invoke(result, obj);
					} catch (Exception e) {
						throw new SafeDBException(e.getMessage());
					}

				}

				resultList.add(result);

			} else {
				// Beans with nothing to encrypt are added unchanged, keeping the list's order and
				// size.
				resultList.add(result);
			}
		}

		return resultList;
	}

	/**
	 * Encrypts every map in the list, each using the map file at the same
	 * index in mapFilesName.
	 * 
	 * @param paramMapID
	 *            id of the entry in the map files
	 * @param orgList
	 *            list of maps whose values are encrypted in place
	 * @param mapFilesName
	 *            map file names, ".xml" is appended if missing
	 * @return list of the encrypted maps
	 * @throws SafeDBException
	 */
	public List encrypt(String paramMapID, List orgList, String[] mapFilesName)
			throws SafeDBException {
		List resultList = new Vector();

		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}

		Vector results = null;
		Map resultMap = null;

		Object tmpElement;
		CrypticInfo[] resultInfos = null;

		int size = orgList.size();
		for (int i = 0; i < size; i++) {
			results = null;
			resultInfos = null;
			tmpElement = orgList.get(i);

			if (!(tmpElement instanceof Map))
				throw new SafeDBException(
						"Parameter List must have elememnts of the Map type");
			resultMap = (Map) tmpElement;

			// mapFilesName must have an entry for every index of orgList; entry i gives the map
			// file for element i.
			String mapFileName = mapFilesName[i];

			Hashtable tempMapHandlerList = this.scm.getMapHandlerList();

			if (!mapFileName.toUpperCase().endsWith(".XML"))
				mapFileName += ".xml";
			MapContentHandler tempMapContentHandler = (MapContentHandler) tempMapHandlerList
					.get(mapFileName);
			if (tempMapContentHandler == null)
				throw new SafeDBException(
						"There is not a map configure file(XML type) in SafeDB Configure file. Check SafeDB Configure file and Map configure file");
			else {
				results = (Vector) tempMapContentHandler.getMap().get(paramMapID);
			}

			Vector temp = new Vector();
			ResultInfo resultInfo;
			SafeDBAccess tempAccess;
			CrypticInfo tempCrypticInfo;
			RequestMsgContext reqMsgCtx;
			String orgValue;
			String tempKey;

			for (int j = 0; j < results.size(); j++) {
				resultInfo = (ResultInfo) results.get(j);

				orgValue = null;
				if (resultInfo.getEncflag().toUpperCase().equals("YES")) {
					tempKey = resultInfo.getProperty();
					// Every flagged key must exist in the map, checked before the value is read,
					// so a missing key fails even when its value would have been skipped.
					if (!resultMap.containsKey(tempKey))
						throw new SafeDBException(
								"Map does not have key in which is maching map xml file");

					orgValue = (String) resultMap.get(tempKey);
					if (orgValue == null || orgValue.getBytes().length == 0
							|| orgValue.trim().length() == 0)
						continue;
					tempAccess = getDBAccess(resultInfo.getSafeID());
					tempCrypticInfo = new CrypticInfo(resultInfo.getTable(),
							resultInfo.getColumn());
					tempCrypticInfo.setProperty(resultInfo.getProperty());
					try {

						// Plaintext is sent as UTF-8 bytes.
						tempCrypticInfo.setData(orgValue.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new SafeDBException(e.getMessage());
					}

					reqMsgCtx = new RequestMsgContext(tempAccess,
							tempCrypticInfo);
					temp.add(reqMsgCtx);
				}
			}

			if (temp.size() != 0) {
				// One encrypt call per map, with all of that map's flagged values batched
				// together.
				resultInfos = this.connector.encrypt(temp);

				if (resultInfos.length == 1
						&& resultInfos[0].getErrorCode() != null) {
					resultMap = null;
					throw new SafeDBException(resultInfos[0].getErrorCode(),
							resultInfos[0].getErrorString());
				}

				String encValue;
				for (int j = 0; j < resultInfos.length; j++) {
					tempKey = resultInfos[j].getProperty();

					// Each response must name a key of the current map; otherwise the call fails,
					// and values written earlier in this loop stay written.
					if (!resultMap.containsKey(tempKey)) {
						throw new SafeDBException(
								"Map does not have key in which is maching map xml file");
					}

					encValue = null;
					// Ciphertext becomes a String in the platform default charset before replacing
					// the plaintext value.
					encValue = new String(resultInfos[j].getData());
					logger.info("RESP[ " + j + "] : "
							+ new String(resultInfos[j].getData()) + "("
							+ resultInfos[j].getData().length + ")");

					resultMap.put(tempKey, encValue);
				}
				resultList.add(resultMap);
			} else {
				resultList.add(resultMap);
			}

		}

		return resultList;
	}

	/**
	 * Decrypts one byte array for the given table and column on the access chosen by safeID,
	 * returning the connector's bytes with no charset conversion and no map file lookup.
	 */
	public byte[] decrypt(String safeID, String table, String column,
			byte[] encryptedData) throws SafeDBException {

		SafeDBAccess tempAccess = null;
		CrypticInfo[] resultInfo = null;
		byte[] decryptedData = null;

		long startTime = System.currentTimeMillis();
		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			long endTime = System.currentTimeMillis() - startTime;
			startTime = System.currentTimeMillis();

			connector.setSafeDBConfigManager(scm);

			long endTime1 = System.currentTimeMillis() - startTime;
		}

		startTime = System.currentTimeMillis();
		tempAccess = getDBAccess(safeID);
		long endTime2 = System.currentTimeMillis() - startTime;
		// Unlike the bean and map methods, this method checks for a null access and rejects it
		// with an explicit message.
		if (tempAccess == null) {
			throw new SafeDBException(
					"There is no SafeDBAccess matching with safeID");
		}
		Vector temp = new Vector();

		// No property is set, since the result is returned directly instead of being written back
		// by name.
		CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
		tempCrypticInfo.setData(encryptedData);

		startTime = System.currentTimeMillis();
		RequestMsgContext reqMsgCtx = new RequestMsgContext(tempAccess,
				tempCrypticInfo);
		temp.add(reqMsgCtx);
		long endTime4 = System.currentTimeMillis() - startTime;

		startTime = System.currentTimeMillis();
		resultInfo = connector.decrypt(temp);
		long endTime5 = System.currentTimeMillis() - startTime;

		// Only the first response is examined, and any error code on it is thrown, whatever the
		// length of the array.
		if (resultInfo[0].getErrorCode() != null) {
			throw new SafeDBException(resultInfo[0].getErrorCode(),
					resultInfo[0].getErrorString());
		}

		startTime = System.currentTimeMillis();
		decryptedData = resultInfo[0].getData();
		long endTime6 = System.currentTimeMillis() - startTime;
		return decryptedData;
	}

	/**
	 * Encrypts one byte array for the given table and column on the access chosen by safeID and
	 * returns the raw ciphertext bytes from the connector.
	 */
	public byte[] encrypt(String safeID, String table, String column,
			byte[] plainData) throws SafeDBException {

		SafeDBAccess tempAccess = null;
		CrypticInfo[] resultInfo = null;
		byte[] encryptedData = null;
		if (connector == null) {
			if (scm.doUserSocketPool()) {
				this.connector = new SocketPoolConnector();
			} else {
				this.connector = new SafeDBBasicConnector();
			}
			connector.setSafeDBConfigManager(scm);
		}
		connector.setSafeDBConfigManager(scm);
		tempAccess = getDBAccess(safeID);
		// A safeID with no matching access is rejected before any request is built.
		if (tempAccess == null) {
			throw new SafeDBException(
					"There is no SafeDBAccess matching with safeID");
		}
		Vector temp = new Vector();
		CrypticInfo tempCrypticInfo = new CrypticInfo(table, column);
		// plainData is sent as given, with no charset conversion, so the caller decides its
		// encoding.
		tempCrypticInfo.setData(plainData);

		RequestMsgContext reqMsgCtx = new RequestMsgContext(tempAccess,
				tempCrypticInfo);
		temp.add(reqMsgCtx);
		resultInfo = connector.encrypt(temp);
		// The first response decides the outcome: an error code on it is thrown, and otherwise its
		// data is returned.
		if (resultInfo[0].getErrorCode() != null) {
			throw new SafeDBException(resultInfo[0].getErrorCode(),
					resultInfo[0].getErrorString());
		}
		encryptedData = resultInfo[0].getData();
		return encryptedData;
	}

}
