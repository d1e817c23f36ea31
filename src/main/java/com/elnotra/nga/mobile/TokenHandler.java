package com.elnotra.nga.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elnotra.nga.mobile.log.NgaLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps one encrypted token in the "ngaTouchScreen" preferences. initDecriptor must run before
 * getToken or saveToken, which otherwise fail on the null decriptorEncriptor.
 */
public class TokenHandler {
    private static final String TAG = "TokenHandler";

    private DecriptorEncriptor decriptorEncriptor;

    public void clearToken(final Context context) {
        final SharedPreferences.Editor edit = context
                .getSharedPreferences("ngaTouchScreen", 0).edit();
        edit.remove("pref_token");
        edit.apply();
    }

    public String getToken(final Context context) {
        final SharedPreferences sharedPreferences = context
                .getSharedPreferences("ngaTouchScreen", 0);
        final String encrypted = sharedPreferences.getString("pref_token", "");
        // Any decoding or decryption failure is logged and yields an empty string, not an
        // exception.
        return this.decriptorEncriptor.decrypt(encrypted);
    }

    public void initDecriptor(final String s, final String s2,
            final byte[] array, final byte[] array2) {
        this.decriptorEncriptor = new DecriptorEncriptor(s, s2, array, array2);
    }

    public void saveToken(final Context context, final String s) {
        final String encrypt = this.decriptorEncriptor.encrypt(s);
        final SharedPreferences.Editor edit = context
                .getSharedPreferences("ngaTouchScreen", 0).edit();
        edit.putString("pref_token", encrypt);
        edit.apply();
    }

    /**
     * Encrypts and decrypts with a key derived from two strings and a salt. The IV is fixed at
     * construction, so each instance uses the same IV for every call.
     */
    static class DecriptorEncriptor {
        private static final String ALT_TRANSFORMATION = "AES";
        private static final int IV_PARAMETER_LENGTH = 16;
        private static final int KEY_LENGTH_IN_BITS = 256;
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        Cipher ecipher;
        Cipher dcipher;

        /**
         * Cipher mode 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE. CBC requires a 16-byte IV (array2);
         * other lengths make init throw, which leads to the fallback.
         */
        @SuppressLint("GetInstance")
        public DecriptorEncriptor(final String s, final String s2,
                final byte[] array, final byte[] array2) {
            boolean createCipher = false;
            try {
                final SecretKey generateKey = this.generateKey(s, s2, array);
                final IvParameterSpec ivParameterSpec = new IvParameterSpec(array2);
                (this.ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding"))
                        .init(1, generateKey, ivParameterSpec);
                (this.dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding"))
                        .init(2, generateKey, ivParameterSpec);
                createCipher = true;
            } catch (Exception e) {
                NgaLog.w("TokenHandler", "failed to create DecriptorEncriptor: ", e);
            }
            // The fallback runs without the IV, so data written by one transformation cannot be
            // read by the other.
            if (!createCipher) {
                NgaLog.w("TokenHandler", "failed to init transformation=AES/CBC/PKCS5Padding");
                NgaLog.i("TokenHandler", "trying transformation=AES");
                try {
                    final SecretKey generateKey2 = this.generateKey(s, s2, array);
                    (this.ecipher = Cipher.getInstance("AES")).init(1, generateKey2);
                    (this.dcipher = Cipher.getInstance("AES")).init(2, generateKey2);
                    createCipher = true;
                } catch (Exception e2) {
                    NgaLog.w("TokenHandler", "failed to create DecriptorEncriptor: ", e2);
                }
                // If both attempts fail, the ciphers may be null or half set up. encrypt and
                // decrypt then catch the error and return empty strings.
                if (!createCipher) {
                    NgaLog.e("TokenHandler", "failed to init transformation=AES/CBC/PKCS5Padding");
                    NgaLog.e("TokenHandler", "token will not work!!!");
                }
            }
        }

        /**
         * 16 bytes matches the AES block size that CBC needs for the IV.
         */
        public static byte[] generateIvParameter() {
            final byte[] array = new byte[16];
            new SecureRandom().nextBytes(array);
            return array;
        }

        /**
         * Returns a random 256-bit AES key, not a byte array.
         */
        public static SecretKey generateSalt() throws NoSuchAlgorithmException {
            final SecureRandom secureRandom = new SecureRandom();
            final KeyGenerator instance = KeyGenerator.getInstance("AES");
            instance.init(256, secureRandom);
            return instance.generateKey();
        }

        /**
         * Flag 2 is Base64.NO_WRAP, matching encrypt. doFinal resets the cipher, so the instance
         * is reused; Cipher is not thread-safe, so concurrent calls need outside locking.
         */
        public String decrypt(final String s) {
            String s2 = "";
            try {
                final byte[] decode = Base64.decode(s, 2);
                s2 = new String(this.dcipher.doFinal(decode), "UTF8");
            } catch (Exception e) {
                NgaLog.w("TokenHandler", "failed to decrypt: ", e);
            }
            return s2;
        }

        public String encrypt(final String s) {
            String encodeToString = "";
            try {
                encodeToString = Base64.encodeToString(this.ecipher
                        .doFinal(s.getBytes("UTF8")), 2);
            } catch (Exception e) {
                NgaLog.w("TokenHandler", "failed to encrypt: ", e);
            }
            return encodeToString;
        }

        /**
         * The password is s followed by s2, so ("ab","c") and ("a","bc") derive the same key.
         * PBKDF2 with 1000 iterations gives a 256-bit key, handed to the ciphers as an AES key.
         */
        public SecretKey generateKey(final String s, final String s2,
                final byte[] array) throws NoSuchAlgorithmException,
                InvalidKeySpecException {
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec((s + s2).toCharArray(), array, 1000, 256)).getEncoded(), "AES");
        }
    }
}
