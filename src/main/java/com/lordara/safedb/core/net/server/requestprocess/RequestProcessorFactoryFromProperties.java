/*
 * Maps command types to processor classes read from a properties file or a ResourceBundle, and
 * builds a new processor instance on every getRequestProcessor call. Both constructors load every
 * key into the properties map, resolving each class name with Class.forName up front, so an
 * unknown class fails construction. getRequestProcessor instantiates the class with its
 * no-argument constructor, then sets its command type and the shared context through reflective
 * setter calls. Only the bundle-based factory can look up keys later, because only it keeps
 * bundleName.
 */
package com.lordara.safedb.core.net.server.requestprocess;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 응용프로그램에서 사용할 수 있는 프로세서를 생성하여 리턴하는 Factory 클래스
 * <p>
 * properties 파일 경로 또는 ResourceBundle 이름으로부터 프로세서 클래스를 읽어 프로세서객체를 생성한다.
 */
public class RequestProcessorFactoryFromProperties implements IFRequestProcessorFactory {

    /**
     * This is the context handed to every processor this factory creates.
     */
    IFRequestProcessorContext app;
    String bundleName;
    /**
     * Maps each command type to its resolved Class. It is filled at construction and, for the
     * bundle constructor, extended lazily by getProcessorClass.
     */
    Map properties;

    /**
     * properties 파일 경로로부터 로딩한다.
     *
     * @param propertiesPath properties 파일의 경로를 의미한다.
     * @param delegate IFRequestProcessorContext 객체를 의미한다.
     * @throws ClassNotFoundException
     */
    public RequestProcessorFactoryFromProperties(String propertiesPath, IFRequestProcessorContext delegate) throws ClassNotFoundException {
        this.properties = new HashMap();
        this.app = delegate;

        Properties props = new Properties();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(propertiesPath);
            props.load(new BufferedInputStream(fis));

            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String className = props.getProperty(key);
                properties.put(key, Class.forName(className));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {fis.close();} catch (IOException e) { e.printStackTrace();}
            }
        }

    }

    /**
     * properties 파일로 로딩한다.
     *
     * @param delegate IFRequestProcessorContext 객체를 의미한다.
     * @param bundleName properties파일을 지정한다.
     * @throws ClassNotFoundException
     */
    public RequestProcessorFactoryFromProperties(IFRequestProcessorContext delegate, String bundleName) throws ClassNotFoundException {
        this.properties = new HashMap();
        this.app = delegate;
        this.bundleName = bundleName;

        // properties를 쓸때.
        ResourceBundle requestHandlerBundle = ResourceBundle.getBundle(bundleName);

        Enumeration keys = requestHandlerBundle.getKeys();
        while(keys.hasMoreElements()){
            String key = (String)keys.nextElement();
            String className = requestHandlerBundle.getString(key);
            properties.put(key, Class.forName(className));
        }
    }

    public IFRequestProcessor getRequestProcessor(String commandType) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {

        Class clazz = getProcessorClass(commandType);
        if (clazz == null) {
            throw new ClassNotFoundException("Cannot find class matched [" + commandType + "]");
        }

        // newInstance needs an accessible no-argument constructor. The setters are found by
        // getMethod, so they must be public, which IFRequestProcessor's setters are.
        IFRequestProcessor proc = (IFRequestProcessor)clazz.newInstance();
        Method setter = clazz.getMethod("setCommandType", String.class);
        setter.invoke(proc, commandType);

        Method applicationSetter = clazz.getMethod("setApplication", IFRequestProcessorContext.class);
        applicationSetter.invoke(proc, app);

        return proc;
    }

    /**
     * commantType에 따라 우선 로드된 properties에서 찾고, 없으면 ResourceBundle로부터 다시 로딩한다.
     *
     * @param commandType
     * @return
     * @throws ClassNotFoundException
     */
    private Class getProcessorClass(String commandType) throws ClassNotFoundException {

        Class clazz = (Class)this.properties.get(commandType);

        // ResourceBundle.getBundle caches bundles by default, so this re-read may return the same
        // content as at construction. getString throws MissingResourceException for an unknown key
        // rather than returning null.
        if (clazz == null && bundleName != null) {
            ResourceBundle requestHandlerBundle = ResourceBundle.getBundle(bundleName);

            String className = requestHandlerBundle.getString(commandType);
            clazz = Class.forName(className);
            this.properties.put(commandType, clazz);
        }

        return clazz;
    }

}
