/*
 * Stores string values in a private SharedPreferences file, encrypting each value with AES in CBC
 * mode and, when enabled, each key with AES in ECB mode, both Base64 encoded. The constructor
 * builds three ciphers and initialises them from one key derived by SHA-256 of the secret, so one
 * instance can write and read the same entries. Key encryption takes no IV, so the same plain key
 * always maps to the same stored name, which lets later lookups find it.
 */
package com.ixvalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences wrapper that stores values AES-encrypted and can encrypt the keys as well.
 */
public class EncryptedPreferences {

    private final SharedPreferences preferences;
    /**
     * When true, preference keys go through keyCipher before every lookup or write; when false
     * they are used as given.
     */
    private final boolean encryptionEnabled;
    /**
     * doFinal returns a cipher to its initialised state, so these same instances are reused for
     * every call without re-initialising.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Cipher keyCipher;

    public EncryptedPreferences(Context context, String preferenceName,
                                String secretKey, boolean encryptKeys) {

        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            initCiphers(secretKey);
            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            this.encryptionEnabled = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Wraps every checked failure from doFinal, such as bad padding on corrupt stored data, in
     * CryptoException.
     */
    private static byte[] doCipher(Cipher cipher, byte[] value) {
        try {
            return cipher.doFinal(value);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private void storeEncrypted(String key, String value) {
        String encryptedValue = encrypt(value, encryptCipher);
        // commit writes synchronously, so the value is on disk when putString returns.
        preferences.edit().putString(key, encryptedValue).commit();
    }

    /**
     * Because the key cipher is deterministic, the same plain key yields the same stored key each
     * time, and getString relies on this.
     */
    private String encryptKey(String key) {
        return encryptionEnabled ? encrypt(key, keyCipher) : key;
    }

    protected String encrypt(String value, Cipher cipher) {

        byte[] encryptedBytes;

        try {
            // Text becomes UTF-8 bytes before encryption, and decrypt reverses this, so non-ASCII
            // text round-trips.
            encryptedBytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }

        // NO_WRAP keeps the Base64 text on one line, matching the flag decrypt uses.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    protected IvParameterSpec createIv() {
        // The IV is the first block-size bytes of this fixed string, 16 for AES, so every value
        // uses the same IV; arraycopy would throw if the string were shorter than one block.
        String ivCode = "fldsjfodasjifudslfjdsaofshaufihadsf";

        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy(ivCode.getBytes(), 0, iv, 0, encryptCipher.getBlockSize());

        return new IvParameterSpec(iv);
    }

    protected void initCiphers(String secretKey) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException {
        IvParameterSpec ivSpec = createIv();
        // The key must exist before the ciphers are initialised; the two CBC ciphers take the IV
        // and the ECB key cipher takes none.
        SecretKeySpec secretKeySpec = createKeySpec(secretKey);

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
    }

    public void putString(String key, String value) {
        // A null value removes the entry instead of storing it, so getString then returns null.
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).commit();
        } else {
            storeEncrypted(encryptKey(key), value);
        }
    }

    protected SecretKeySpec createKeySpec(String secretKey)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 always gives 32 bytes, so a secret of any length becomes a 256-bit AES key.
        byte[] keyBytes = sha256Digest(secretKey);

        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
    }

    protected byte[] sha256Digest(String value) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        return md.digest(value.getBytes("UTF-8"));
    }

    public String getString(String key) {
        // A missing entry gives null rather than a decrypt attempt on the empty default.
        if (!preferences.contains(encryptKey(key))) {
            return null;
        }
        return decrypt(preferences.getString(encryptKey(key), ""));
    }

    protected String decrypt(String encryptedValue) {

        // Corrupt or foreign data surfaces here as CryptoException from doCipher, not as null.
        byte[] encryptedBytes = Base64.decode(encryptedValue, Base64.NO_WRAP);

        byte[] decryptedBytes = doCipher(decryptCipher, encryptedBytes);

        try {
            return new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }
}
