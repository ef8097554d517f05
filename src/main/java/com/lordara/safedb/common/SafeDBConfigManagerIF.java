/*
 * Static holder for the crypto module type, which defaults to "JAVA", and for an init flag that
 * subclasses set.
 */
package com.lordara.safedb.common;

public abstract class SafeDBConfigManagerIF
{
    protected static String     crypto_module_type = "JAVA";
    protected static boolean    init = false;

    public static boolean isInit()
    {
        return init;
    }

    public static String getCryptoModuleType()
    {
        return crypto_module_type;
    }
}
