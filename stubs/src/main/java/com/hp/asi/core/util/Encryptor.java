/*
 * Stand-in for the host framework's password decryption: AES (ECB, PKCS5 padding) from the JDK,
 * with the key given as Base64 in the setting Encryptor.key, and the encrypted text in Base64.
 */
package com.hp.asi.core.util;

import com.hp.asi.core.impl.operational.ApplicationConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor {
    private static final Encryptor INSTANCE = new Encryptor();

    private Encryptor() {
    }

    public static Encryptor getInstance() {
        return INSTANCE;
    }

    public String decrypt(String encrypted)
            throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String key = ApplicationConfiguration.getProperty("Encryptor.key");
        if (key == null) {
            throw new InvalidKeyException("No decryption key is set (Encryptor.key).");
        }
        byte[] keyBytes;
        try {
            keyBytes = Base64.getDecoder().decode(key);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("The decryption key is not Base64.");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("The encrypted text is not Base64.");
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
