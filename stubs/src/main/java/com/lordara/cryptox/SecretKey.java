/* Stand-in for the maker's com.lordara.cryptox.SecretKey (not available). */
package com.lordara.cryptox;

public interface SecretKey extends javax.crypto.SecretKey {
}
