package com.ixvalio;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses the config server's encoding: hex text of AES/CBC/PKCS5Padding ciphertext under KEY and
 * IV. The bytes it gives are the URL-encoded JSON config.
 */
public class Decryptor {

    public static final String KEY = "ixvalioConfigKey";
    public static final String IV = "ixvalioConfigIV0";

    /**
     * Throws on text that is not hex or does not decrypt under KEY and IV.
     */
    public byte[] decrypt(String hex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(HexFormat.of().parseHex(hex));
    }
}
