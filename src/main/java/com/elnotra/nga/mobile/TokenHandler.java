/*
 * Stores one token string in the app's private shared preferences, encrypted with an AES key
 * derived from a PIN, a device id and a salt. initDecriptor must run first, because it builds the
 * nested DecriptorEncriptor. saveToken and getToken then use its ciphers, Base64-encoding the
 * ciphertext on write and decoding it on read, while clearToken only removes the preference entry.
 * Encryption and decryption failures are logged and become empty strings rather than exceptions.
 */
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

public class TokenHandler {
    private static final String TAG = "TokenHandler";

    /**
     * Null until initDecriptor runs; getToken and saveToken dereference it, so calling either one
     * first throws a NullPointerException.
     */
    private DecriptorEncriptor decriptorEncriptor;

    public void clearToken(final Context context) {
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // apply makes the removal visible to later reads in this process at once, while the write
        // to disk happens asynchronously.
        editor.remove(NgaTouchscreen.PREF_TOKEN);
        editor.apply();
    }

    public String getToken(final Context context) {
        final SharedPreferences sharedPreferences = context
                .getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry gives an empty string, which decrypts to an empty result, so getToken
        // returns an empty string when nothing is stored.
        final String encrypted = sharedPreferences.getString(NgaTouchscreen.PREF_TOKEN, "");
        return this.decriptorEncriptor.decrypt(encrypted);
    }

    /**
     * The salt and IV must be the same bytes used when the stored token was saved, or the stored
     * token can't be read back.
     */
    public void initDecriptor(final String pin, final String deviceId,
            final byte[] salt, final byte[] iv) {
        this.decriptorEncriptor = new DecriptorEncriptor(pin, deviceId, salt, iv);
    }

    public void saveToken(final Context context, final String token) {
        // If encryption fails, the empty string is stored and overwrites any earlier token.
        final String encrypted = this.decriptorEncriptor.encrypt(token);
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(NgaTouchscreen.PREF_TOKEN, encrypted);
        editor.apply();
    }

    static class DecriptorEncriptor {
        private static final String ALT_TRANSFORMATION = "AES";
        /**
         * 16 bytes is the AES block size, the IV length that CBC requires.
         */
        private static final int IV_PARAMETER_LENGTH = 16;
        /**
         * Used both for the PBKDF2 output length and for the key made by generateSalt.
         */
        private static final int KEY_LENGTH_IN_BITS = 256;
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        /**
         * Both may stay null or uninitialized if setup fails; encrypt and decrypt catch the
         * resulting exception and return an empty string.
         */
        Cipher ecipher;
        Cipher dcipher;

        /**
         * CBC requires a 16-byte IV (iv);
         * other lengths make init throw, which leads to the fallback.
         */
        @SuppressLint("GetInstance")
        public DecriptorEncriptor(final String pin, final String deviceId,
                final byte[] salt, final byte[] iv) {
            // Set only after both ciphers are initialized, so a failure in either one sends
            // control to the fallback.
            boolean createCipher = false;
            try {
                final SecretKey key = this.generateKey(pin, deviceId, salt);
                final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                (this.ecipher = Cipher.getInstance(TRANSFORMATION))
                        .init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
                (this.dcipher = Cipher.getInstance(TRANSFORMATION))
                        .init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                createCipher = true;
            } catch (Exception e) {
                NgaLog.w(TAG, "failed to create DecriptorEncriptor: ", e);
            }
            if (!createCipher) {
                NgaLog.w(TAG, "failed to init transformation=AES/CBC/PKCS5Padding");
                NgaLog.i(TAG, "trying transformation=AES");
                // Plain "AES" leaves the mode and padding to the provider's default and takes no
                // IV, so a token saved in one mode can't be read by an instance running in the
                // other.
                try {
                    // The key is derived again because the first attempt may have failed during
                    // derivation itself.
                    final SecretKey key = this.generateKey(pin, deviceId, salt);
                    (this.ecipher = Cipher.getInstance(ALT_TRANSFORMATION)).init(Cipher.ENCRYPT_MODE, key);
                    (this.dcipher = Cipher.getInstance(ALT_TRANSFORMATION)).init(Cipher.DECRYPT_MODE, key);
                    createCipher = true;
                } catch (Exception e2) {
                    NgaLog.w(TAG, "failed to create DecriptorEncriptor: ", e2);
                }
                if (!createCipher) {
                    NgaLog.e(TAG, "failed to init transformation=AES/CBC/PKCS5Padding");
                    NgaLog.e(TAG, "token will not work!!!");
                }
            }
        }

        /**
         * Gives a random 16-byte IV for initDecriptor; the same bytes are needed again to decrypt.
         */
        public static byte[] generateIvParameter() {
            final byte[] iv = new byte[IV_PARAMETER_LENGTH];
            new SecureRandom().nextBytes(iv);
            return iv;
        }

        /**
         * Creates a random 256-bit AES SecretKey from SecureRandom, returned as a key object
         * rather than as a byte array.
         */
        public static SecretKey generateSalt() throws NoSuchAlgorithmException {
            final SecureRandom secureRandom = new SecureRandom();
            final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(KEY_LENGTH_IN_BITS, secureRandom);
            return keyGenerator.generateKey();
        }

        /**
         * doFinal resets the cipher, so the instance
         * is reused; Cipher is not thread-safe, so concurrent calls need outside locking.
         */
        public String decrypt(final String encrypted) {
            String decrypted = "";
            try {
                final byte[] bytes = Base64.decode(encrypted, Base64.NO_WRAP);
                // Base64 NO_WRAP and UTF-8 mirror encrypt, so only strings produced by encrypt
                // decode here.
                decrypted = new String(this.dcipher.doFinal(bytes), "UTF8");
            } catch (Exception e) {
                NgaLog.w(TAG, "failed to decrypt: ", e);
            }
            return decrypted;
        }

        public String encrypt(final String plainText) {
            String encrypted = "";
            try {
                // A null plainText throws inside the try and also yields an empty string.
                encrypted = Base64.encodeToString(this.ecipher
                        .doFinal(plainText.getBytes("UTF8")), Base64.NO_WRAP);
            } catch (Exception e) {
                NgaLog.w(TAG, "failed to encrypt: ", e);
            }
            return encrypted;
        }

        /**
         * The password is pin followed by deviceId, so ("ab","c") and ("a","bc") derive the same key.
         * PBKDF2 with 1000 iterations gives a 256-bit key, handed to the ciphers as an AES key.
         */
        public SecretKey generateKey(final String pin, final String deviceId,
                final byte[] salt) throws NoSuchAlgorithmException,
                InvalidKeySpecException {
            // getEncoded takes the raw 32 derived bytes and rewraps them under the algorithm name
            // AES for the AES ciphers.
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec((pin + deviceId).toCharArray(), salt, 1000, KEY_LENGTH_IN_BITS)).getEncoded(), "AES");
        }
    }
}
