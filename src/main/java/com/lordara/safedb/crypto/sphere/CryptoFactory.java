/*
 * Builds cipher and hash objects from integer codes or from names, and at construction checks that
 * the Lordara JCA provider is registered. The name-based entry points match each name exactly
 * against the string tables in CipherConstants. The matching array index is handed to the
 * integer-based switch methods, so each table's order must stay in step with the case numbers. An
 * unknown code or name ends in a null return rather than an exception.
 */
package com.lordara.safedb.crypto.sphere;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Algorithm Factory Class.
 *
 * @ClassName CryptoFactory
 */

public class CryptoFactory {
    private static final Logger logger = LoggerFactory.getLogger(CryptoFactory.class);

    /**
     * Only checks for the provider and logs a warning; it never registers it, so later lookups
     * rely on it having been added elsewhere.
     */
    public CryptoFactory() {
        init();
    }

    /**
     * Unlike the no-arg constructor, this one may also register the provider, depending on proven.
     */
    public CryptoFactory(int proven) {
        init(proven);
    }

    public void init() {
        if ((Security.getProvider(LordaraProvider.NAME) == null)) {
            logger.warn("############### {} LordaraProvider is null !!", this.getClass().getName());
        }
    }

    /**
     * Registration happens only when the provider is absent: proven 0 calls addAsProvider(true,
     * true), proven 1 calls addAsProvider(false, false), and any other value leaves it
     * unregistered after the warning.
     */
    public void init(int proven) {
        if ((Security.getProvider(LordaraProvider.NAME) == null)) {
            logger.warn("############### {} LordaraProvider is null !!", this.getClass().getName());
            if (proven == 0) {
                LordaraProvider.addAsProvider(true, true);
            } else if (proven == 1) {
                LordaraProvider.addAsProvider(false, false);
            }
        }
    }

    /*
     * create Cipher
     */
    public CipherSphere createCipher(int algorithmType, int mode, int paddingType) {
        CipherSphere cs = null;
        // Case numbers are the indices returned by transCipherType, so 0 to 4 must follow the
        // order of LIST_SYMMECTRIC_STRING; any other value, including the -1 miss marker, leaves
        // cs null.
        switch (algorithmType) {
            case 0:
                cs = new SeedCipherSphere(mode, paddingType);
                break;
            case 1:
                cs = new AriaCipherSphere(mode, paddingType);
                break;
            case 2:
                cs = new AesCipherSphere(mode, paddingType);
                break;
            case 3:
                cs = new DesCipherSphere(mode, paddingType);
                break;
            case 4:
                cs = new DesedeCipherSphere(mode, paddingType);
                break;
            default:
                break;
        }

        return cs;
    }

    public CipherSphere createFixedIvCipher(String strAlgorithm) {
        // Expects exactly three parts, algorithm/mode/padding. String.split drops trailing empty
        // strings, so "A/B/" yields two parts and returns null, as does "A/B/C/D" with four.
        String[] algorithm = strAlgorithm.split("/");
        if (algorithm.length != 3) return null;
        // Each unmatched part comes back as -1, but only the type is screened by createCipher's
        // switch; mode and padding reach the cipher constructor as they are.
        int type = transCipherType(algorithm[0]);
        int mode = transCipherMode(algorithm[1]);
        int padding = transCipherPadding(algorithm[2]);
        return createCipher(type, mode, padding);
    }

    private int transCipherType(String strAlgorithmType) {
        int type = -1;
        // Linear scan with exact, case-sensitive comparison and no break, so if a name appears
        // twice the last index wins.
        for (int i = 0; i < CipherConstants.LIST_SYMMECTRIC_STRING.length; i++) {
            if (CipherConstants.LIST_SYMMECTRIC_STRING[i].compareTo(strAlgorithmType) == 0) type = i;
        }
        return type;
    }

    private int transCipherMode(String strAlgorithmMode) {
        int mode = -1;
        for (int i = 0; i < CipherConstants.LIST_CIPHER_MODE_STRING.length; i++) {
            if (CipherConstants.LIST_CIPHER_MODE_STRING[i].compareTo(strAlgorithmMode) == 0) mode = i;
        }
        return mode;
    }

    private int transCipherPadding(String strAlgorithmPadding) {
        int padding = -1;
        // The index is passed straight on as paddingType, so it must mean the same thing as the
        // integer codes the cipher classes accept.
        for (int i = 0; i < CipherConstants.LIST_CIPHER_PADDING_STRING.length; i++) {
            if (CipherConstants.LIST_CIPHER_PADDING_STRING[i].compareTo(strAlgorithmPadding) == 0) padding = i;
        }
        return padding;
    }

    /*
     * create Hash
     */
    public HashSphere createHash(int algorithmType) {
        HashSphere hs = null;
        // There is no default branch, so the -1 from an unknown name, or any code outside 0 to 6,
        // falls through and returns null.
        switch (algorithmType) {
            case 0:
                hs = new Md5HashSphere();
                break;
            case 1:
                hs = new Sha1HashSphere();
                break;
            case 2:
                hs = new Sha224HashSphere();
                break;
            case 3:
                hs = new Sha256HashSphere();
                break;
            case 4:
                hs = new Sha384HashSphere();
                break;
            case 5:
                hs = new Sha512HashSphere();
                break;
            case 6:
                hs = new Has160HashSphere();
                break;
        }
        return hs;
    }

    public HashSphere createHash(String strAlgorithmType) {
        return createHash(transHashAlgorithm(strAlgorithmType));
    }

    private int transHashAlgorithm(String strHashType) {
        int algoritm = -1;
        // Index order in LIST_HASH_STRING must match the case numbers 0 to 6 in createHash(int).
        for (int i = 0; i < CipherConstants.LIST_HASH_STRING.length; i++) {
            if (CipherConstants.LIST_HASH_STRING[i].compareTo(strHashType) == 0) algoritm = i;
        }
        return algoritm;
    }
}
