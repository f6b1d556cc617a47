/*
 * RSA helpers built on keys embedded as Base64 strings. encryptData and encrypt produce Base64
 * ciphertext under the public key, and decryptByPrivate reverses chunked Base64 ciphertext with
 * the private key. The two load methods turn Base64 text into key objects for the others. Every
 * cipher uses PKCS#1 v1.5 padding in ECB mode, so each RSA block is processed on its own.
 */
package com.fentebex.util.encode;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 加密解密类
 */

public class RSAUtil {

    //PublicKey to KEY
    public static PublicKey loadPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, Exception {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo structure; other content makes
        // generatePublic throw InvalidKeySpecException.
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }


    //PrivateKey to KEY
    public static PrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
        try {
            byte[] buffer = Base64.decode(privateKeyStr, Base64.DEFAULT);
            // Expects Base64 of a PKCS#8 PrivateKeyInfo structure.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // Each catch rethrows a plain Exception carrying only a short message, so callers
            // can't tell these failures apart by type.
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }

    public static String encryptData(String data) {
        // Null is returned on any failure, unlike decryptByPrivate, which returns an empty string.
        String result = null;
        try {
            final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJV+lY/S5EQGaAidZBJkPafxQKk/X5GmsCvbLivWNbfBxwX3teEKbyN4DHgQ6RkF9Nz7OHyzRkN5xv7ITgCW3NIWbjy8QDDkmV7LN8UUSZ3cfeul+cfs2P5X7ty1WJq7csJ/JvWikLG3HbcDDH+yT6h97PwwumlIpss0Rs0DC/XwIDAQAB";

            PublicKey key = loadPublicKey(publicKey);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key);
            // A single doFinal handles the whole input, so with PKCS#1 padding the text's bytes,
            // in the platform charset, may be at most the key's modulus length minus 11; longer
            // input throws and the method returns null.
            byte[] vinBytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT inserts line breaks into long output.
            result = new String(Base64.encode(vinBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 私钥解密
     *
     * @param en en
     * @return String
     */
    public static String decryptByPrivate(String en) {
        String res = "";
        try {
            final String privateKey = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgUGIuAEVGkV9Pf7AwOHLySG8rIbX5l/QWvJ9qyknuW2ngB7O6m3RSHln90NhoZ3nIiVHkBUZ43Cx0yGXTH1jI/orLHQnr8eVgWPhIMCNBBwl6tGUVnpm559M0e+qB/bvt9GHOyxlnfd1g8gREuzklrbVPp1EFmR8r/TO7mMmylgDQtBOB1kCtDDJOEMePO8kl9w18iIxNcH0kes5cwWFeOahdRg5jESfsG6dbcimPYGjNbfRGwlVxuMI/5lCFjea/IP2WCNrR/6LDFkbGJTf50xfg2w/XrE6Xp3E/mpgwtZe9yu5jEuyL+eC/hnYJDdm9feJIsI8RRdLtEL6xYZzbwY7nYIxU+6kRFzigcQQEVNGXG3s02eDE3ZL5heF+4Nv3Qoish3FL/SMVkhT7Jnb7hN3H4Y8Bvn3rAEPDuOLcYjoFtToeZJamiLhrUeybCZIvrXITEQmLr/5ZZWN94CgwWbQFqLY6Wa/VX4z84SzsYil2jWCJLSrt3ofa0buoHtLeoEiZghaJr3dJnQdVYJQLd7QGNmNvLHKpE1DKvRkMrpSQHX6Kst5+ubrgl9QtzRieez5fIbJAN6Uh3gXxvdAFqyMl2peJuv61Eao08ky45imXUOBnP/ClYZdo7+OR6HDG07SyON3IDgpkWeq7f1VNN1I7HxuRdM+pxQC3be8jm+CXmhW4Jncwd2qp+jY3V7TTIwvMJVJkNM0VITMC8YTil9ddEHCzMs4q4/DvyGPAbGkHlbVMQ2Jz7hGfHlqNEB3NyYKdYZ+18tbSiFYKDGcaD84VOCheycvjNQumZ=";

            PrivateKey key = loadPrivateKey(privateKey);
            //对数据解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // The input is Base64 text; the decoded bytes are split into 128-byte pieces, each
            // piece is decrypted on its own, and the plaintexts are joined.
            InputStream inputEn = new ByteArrayInputStream(Base64.decode(en, Base64.DEFAULT));
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            //rsa解密的字节大小最多是128，将需要解密的内容，按128位拆开解密
            byte[] buf = new byte[128];
            int bufl;

            // A ByteArrayInputStream fills the buffer fully until its end, so only the last read
            // can be short; for example, 256 bytes decrypt as two full blocks.
            while ((bufl = inputEn.read(buf)) != -1) {
                byte[] block = null;
                if (buf.length == bufl) {
                    // A full read reuses buf directly; a short one is copied into an array of
                    // exact length so doFinal sees no stale bytes from the previous block.
                    block = buf;
                } else {
                    block = new byte[bufl];
                    for (int i = 0; i < bufl; i++) {
                        block[i] = buf[i];
                    }
                }

                writer.write(cipher.doFinal(block));
            }
            // If any block fails, the catch leaves res at its initial empty string and the blocks
            // already decrypted are discarded.
            res = new String(writer.toByteArray(), "utf-8");
        } catch (Exception e) {

        }
        return res;
    }

    public static String encrypt(byte[] data) throws Exception {

        try {
            final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJV+lY/S5EQGaAidZBJkPafxQKk/X5GmsCvbLivWNbfBxwX3teEKbyN4DHgQ6RkF9Nz7OHyzRkN5xv7ITgCW3NIWbjy8QDDkmV7LN8UUSZ3cfeul+cfs2P5X7ty1WJq7csJ/JvWikLG3HbcDDH+yT6h97PwwumlIpss0Rs0DC/XwIDAQAB";

            // The Bouncy Castle provider is passed explicitly, so its RSA implementation supplies
            // the block and output sizes used below.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey));
            // Used as the plaintext chunk size for each doFinal below.
            int blockSize = cipher.getBlockSize();

            //cipher.doFinal()每次加密输出的字节数
            int outputSize = cipher.getOutputSize(data.length);

            //这里即为加密后的内容
            byte[] resultBytes = new byte[outputSize * (data.length % blockSize != 0 ? data.length / blockSize + 1 : data.length / blockSize)];

            // resultBytes holds one outputSize slot per chunk, where the chunk count is
            // data.length / blockSize rounded up; for example, blockSize 100 and 250 bytes give 3
            // chunks (100, 100, 50) and 3 × outputSize bytes.
            int i = 0;

            // Empty data skips the loop and gives the Base64 of an empty array.
            while (data.length - i * blockSize > 0) {
                // While more than one block remains, a full blockSize is taken; the last chunk
                // takes what is left, which may itself be exactly blockSize. Chunk i is written at
                // offset i × outputSize.
                if (data.length - i * blockSize > blockSize)
                    cipher.doFinal(data, i * blockSize, blockSize, resultBytes, i * outputSize);
                else
                    cipher.doFinal(data, i * blockSize, data.length - i * blockSize, resultBytes, i * outputSize);
                i++;
            }
            return new String(Base64.encode(resultBytes, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception that keeps only the message.
            throw new Exception(e.getMessage());
        }
    }
}
