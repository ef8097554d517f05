/*
 * Stand-in for the maker's native crypto library INICryptoJNIWrapper (not available): the six
 * natives that com.lordara.safedb.crypto.SafeDBJNICrypto calls, done with OpenSSL's libcrypto.
 * Each result is [return code 4][size 4][payload]; the payload is the error text when the code is
 * not 0. The encrypt, hash and HMAC headers are big-endian and the decrypt header little-endian,
 * as SafeDBJNICrypto reads them.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <stdio.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/provider.h>
#include <openssl/opensslv.h>

#define ERR_ALGORITHM 1
#define ERR_CRYPTO 2

static int proven = 1;

static void load_providers(void)
{
    static int loaded = 0;
    if (!loaded) {
        /* SEED and single DES live in OpenSSL's legacy provider */
        OSSL_PROVIDER_load(NULL, "legacy");
        OSSL_PROVIDER_load(NULL, "default");
        loaded = 1;
    }
}

static void put_int(unsigned char *p, int v, int little)
{
    int i;
    for (i = 0; i < 4; i++) {
        p[little ? i : 3 - i] = (unsigned char) ((v >> (8 * i)) & 0xff);
    }
}

static jbyteArray result(JNIEnv *env, int rc, const unsigned char *data, int len, int little)
{
    jbyteArray out = (*env)->NewByteArray(env, len + 8);
    unsigned char head[8];
    put_int(head, rc, little);
    put_int(head + 4, len, little);
    (*env)->SetByteArrayRegion(env, out, 0, 8, (jbyte *) head);
    if (len > 0) {
        (*env)->SetByteArrayRegion(env, out, 8, len, (const jbyte *) data);
    }
    return out;
}

static jbyteArray failure(JNIEnv *env, int rc, const char *message, int little)
{
    return result(env, rc, (const unsigned char *) message, (int) strlen(message), little);
}

static unsigned char *bytes(JNIEnv *env, jbyteArray array, int *len)
{
    unsigned char *copy;
    *len = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    copy = malloc(*len + 1);
    if (*len > 0) {
        (*env)->GetByteArrayRegion(env, array, 0, *len, (jbyte *) copy);
    }
    return copy;
}

/* The cipher name of an algorithm code (SafeDBCryptoUtil) and a mode: 1 CBC 2 ECB 3 CFB 4 OFB 5 CTR */
static int cipher_name(int algo, int mode, char *name, int *block)
{
    const char *base;
    static const char *modes[] = { "", "CBC", "ECB", "CFB", "OFB", "CTR" };
    switch (algo) {
    case 123: base = "SEED"; *block = 16; break;
    case 223: base = "ARIA-128"; *block = 16; break;
    case 233: base = "ARIA-192"; *block = 16; break;
    case 243: base = "ARIA-256"; *block = 16; break;
    case 323: base = "AES-128"; *block = 16; break;
    case 333: base = "AES-192"; *block = 16; break;
    case 343: base = "AES-256"; *block = 16; break;
    case 412: base = "DES"; *block = 8; break;
    case 542: base = "DES-EDE3"; *block = 8; break;
    default: return 0;
    }
    if (mode < 1 || mode > 5) {
        return 0;
    }
    sprintf(name, "%s-%s", base, modes[mode]);
    return 1;
}

/* Counter mode from the block cipher in ECB: the IV is the first counter, counted up big-endian. */
static int ctr(EVP_CIPHER *ecb, const unsigned char *key, const unsigned char *iv, int block,
               const unsigned char *in, int len, unsigned char *out)
{
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    unsigned char counter[16], stream[32];
    int i, n, ok = ctx != NULL && EVP_EncryptInit_ex(ctx, ecb, NULL, key, NULL);
    memcpy(counter, iv, block);
    EVP_CIPHER_CTX_set_padding(ctx, 0);
    for (i = 0; ok && i < len; i++) {
        if (i % block == 0) {
            int k;
            ok = EVP_EncryptUpdate(ctx, stream, &n, counter, block);
            for (k = block - 1; k >= 0 && ++counter[k] == 0; k--) {
            }
        }
        out[i] = in[i] ^ stream[i % block];
    }
    EVP_CIPHER_CTX_free(ctx);
    return ok;
}

JNIEXPORT jbyteArray JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1crypto(JNIEnv *env, jobject self,
        jint algo, jint mode, jint padding, jint encrypt, jbyteArray jdata, jbyteArray jkey, jbyteArray jiv)
{
    char name[32];
    int block, len, keylen, ivlen, outlen = 0, finlen = 0, ok;
    int little = !encrypt;
    unsigned char *data, *key, *iv, *out;
    EVP_CIPHER *cipher;
    jbyteArray answer;

    load_providers();
    if (!cipher_name(algo, mode, name, &block)) {
        return failure(env, ERR_ALGORITHM, "unsupported algorithm or mode", little);
    }
    data = bytes(env, jdata, &len);
    key = bytes(env, jkey, &keylen);
    iv = bytes(env, jiv, &ivlen);
    out = malloc(len + 2 * block);
    if (mode == 5 && (strncmp(name, "SEED", 4) == 0 || strncmp(name, "DES", 3) == 0)) {
        /* OpenSSL has no counter mode for SEED and DES: it is made from ECB */
        strcpy(name + strlen(name) - 3, "ECB");
        cipher = EVP_CIPHER_fetch(NULL, name, NULL);
        ok = cipher != NULL && ivlen >= block && ctr(cipher, key, iv, block, data, len, out);
        EVP_CIPHER_free(cipher);
        answer = ok ? result(env, 0, out, len, little) : failure(env, ERR_CRYPTO, "crypto failed", little);
        free(data); free(key); free(iv); free(out);
        return answer;
    }
    cipher = EVP_CIPHER_fetch(NULL, name, NULL);
    ok = cipher != NULL;
    if (ok) {
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        ok = EVP_CipherInit_ex(ctx, cipher, NULL, key, mode == 2 ? NULL : iv, encrypt ? 1 : 0)
            && EVP_CIPHER_CTX_set_padding(ctx, padding == 0 ? 1 : 0)
            && EVP_CipherUpdate(ctx, out, &outlen, data, len)
            && EVP_CipherFinal_ex(ctx, out + outlen, &finlen);
        EVP_CIPHER_CTX_free(ctx);
        EVP_CIPHER_free(cipher);
    }
    answer = ok ? result(env, 0, out, outlen + finlen, little) : failure(env, ERR_CRYPTO, "crypto failed", little);
    free(data); free(key); free(iv); free(out);
    return answer;
}

/* 2001 MD5, 2002 SHA1, 2003 SHA224, 2004 SHA256, 2005 SHA384, 2006 SHA512, 2007 HAS160, 2008 MDC2 */
static const char *digest_name(int code)
{
    static const char *names[] = { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "HAS160", "MDC2" };
    int i = code % 1000 - 1;
    return i >= 0 && i < 8 ? names[i] : "";
}

JNIEXPORT jbyteArray JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1hash(JNIEnv *env, jobject self,
        jint algo, jbyteArray jdata)
{
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int mdlen = 0;
    int len, ok;
    unsigned char *data;
    EVP_MD *digest;

    load_providers();
    digest = EVP_MD_fetch(NULL, digest_name(algo), NULL);
    if (digest == NULL) {
        return failure(env, ERR_ALGORITHM, "unsupported hash", 0);
    }
    data = bytes(env, jdata, &len);
    ok = EVP_Digest(data, len, md, &mdlen, digest, NULL);
    EVP_MD_free(digest);
    free(data);
    return ok ? result(env, 0, md, (int) mdlen, 0) : failure(env, ERR_CRYPTO, "hash failed", 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1hmac(JNIEnv *env, jobject self,
        jint algo, jbyteArray jdata, jbyteArray jkey)
{
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int maclen = 0;
    int len, keylen;
    unsigned char *data, *key, *ok;
    EVP_MD *digest;

    load_providers();
    digest = EVP_MD_fetch(NULL, digest_name(algo), NULL);
    if (digest == NULL) {
        return failure(env, ERR_ALGORITHM, "unsupported HMAC", 0);
    }
    data = bytes(env, jdata, &len);
    key = bytes(env, jkey, &keylen);
    ok = HMAC(digest, key, keylen, data, len, mac, &maclen);
    EVP_MD_free(digest);
    free(data);
    free(key);
    return ok != NULL ? result(env, 0, mac, (int) maclen, 0) : failure(env, ERR_CRYPTO, "HMAC failed", 0);
}

JNIEXPORT jstring JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1getVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "INICryptoJNIWrapper stand-in on " OPENSSL_VERSION_TEXT);
}

JNIEXPORT void JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1changeNonProvenMode(JNIEnv *env, jobject self)
{
    proven = 0;
}

JNIEXPORT jint JNICALL Java_com_lordara_safedb_crypto_SafeDBJNICrypto_jni_1getProvenMode(JNIEnv *env, jobject self)
{
    return proven;
}
