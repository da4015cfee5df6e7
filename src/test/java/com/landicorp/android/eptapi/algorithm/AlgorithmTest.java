/*
 * Checks each Algorithm call against a reference worked out apart from it: JDK ciphers for TDES
 * and the MAC variants, the standards' example vectors for AES, SMS4 and the digests, and an
 * encrypt-then-decrypt round trip for RSA. Every call the tests make is expected to return 0 on
 * success and to write its answer into the output array the caller passes. The tests then compare
 * that array with the reference.
 */
package com.landicorp.android.eptapi.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {
    private static final byte[] KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] DATA = "Payment terminal".getBytes(StandardCharsets.US_ASCII);

    /**
     * Prefixing "01" keeps leading zero bytes that BigInteger would drop and keeps the value
     * positive, so there is no sign byte. Dropping the first byte then leaves exactly the hex
     * digits. For example, "00FF" becomes 0x0100FF, which gives the bytes {01, 00, FF} and then
     * {00, FF}.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    /** Encrypts data with the JDK's own cipher; CBC takes a zero IV. */
    private static byte[] jdk(String transformation, byte[] key, byte[] data) throws Exception {
        // The algorithm name is the text before the first '/', so "DESede/CBC/NoPadding" gives
        // "DESede". The 8-byte IV fits only the DES ciphers, which are the only ones passed here.
        // NoPadding needs whole 8-byte blocks, so callers pad first; DATA is 16 bytes, two blocks.
        String algorithm = transformation.substring(0, transformation.indexOf('/'));
        Cipher cipher = Cipher.getInstance(transformation);
        if (transformation.contains("CBC")) {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
        }
        return cipher.doFinal(data);
    }

    /** The double-length key as the JDK's DESede takes it: K1 K2 K1. */
    private static byte[] desedeKey() {
        // copyOf to 24 bytes gives K1 K2 followed by zeros, and the arraycopy then puts K1 (bytes
        // 0 to 7) into bytes 16 to 23.
        byte[] key = Arrays.copyOf(KEY, 24);
        System.arraycopy(KEY, 0, key, 16, 8);
        return key;
    }

    /**
     * The last 8 bytes of a CBC encryption with a zero IV are the CBC-MAC of the data.
     */
    private static byte[] lastBlock(byte[] data) {
        return Arrays.copyOfRange(data, data.length - 8, data.length);
    }

    @Test
    public void getRandomFillsTheLength() {
        byte[] random = new byte[16];
        assertEquals(0, Algorithm.getRandom(16, random));
        // The only check is that the buffer is no longer all zeros; 16 random bytes all coming out
        // zero is vanishingly unlikely.
        assertFalse(Arrays.equals(new byte[16], random));
    }

    @Test
    public void tdesEncryptsAsDesedeAndDecryptsBack() throws Exception {
        byte[] out = new byte[DATA.length];
        // The flags are ORed: direction plus CBC mode. Decrypting under the same mode must give
        // DATA back.
        assertEquals(0, Algorithm.TDES(Algorithm.EM_alg_TDESENCRYPT | Algorithm.EM_alg_TDESTCBCMODE, KEY, DATA, out));
        assertArrayEquals(jdk("DESede/CBC/NoPadding", desedeKey(), DATA), out);

        byte[] back = new byte[out.length];
        assertEquals(0, Algorithm.TDES(Algorithm.EM_alg_TDESDECRYPT | Algorithm.EM_alg_TDESTCBCMODE, KEY, out, back));
        assertArrayEquals(DATA, back);
    }

    @Test
    public void calcMacFollowsEachAlgorithmAndPadMode() throws Exception {
        // 13 bytes leave 3 to pad, so every variant below works on 16 bytes. Arrays.copyOf(in, 16)
        // is the zero-padded form.
        byte[] in = Arrays.copyOf(DATA, 13);
        byte[] mac = new byte[8];

        // Algorithm 3, zeros: CBC with the whole key.
        assertEquals(0, Algorithm.calcMAC(Algorithm.EM_alg_MACALGORITHM3 | Algorithm.EM_alg_MACPADMODE1, KEY, in, mac));
        assertArrayEquals(lastBlock(jdk("DESede/CBC/NoPadding", desedeKey(), Arrays.copyOf(in, 16))), mac);

        // ANSI X9.19, 0x80 then zeros: single DES CBC under K1, then decrypt with K2, encrypt with K1.
        byte[] padded = Arrays.copyOf(in, 16);
        // 0x80 goes right after the last data byte, at index 13, and zeros follow.
        padded[13] = (byte) 0x80;
        byte[] k1 = Arrays.copyOf(KEY, 8);
        byte[] k2 = Arrays.copyOfRange(KEY, 8, 16);
        Cipher decrypt = Cipher.getInstance("DES/ECB/NoPadding");
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, "DES"));
        // The X9.19 reference: single-DES CBC under K1 over both blocks, then the last block is
        // decrypted with K2 and encrypted with K1.
        byte[] x919 = jdk("DES/ECB/NoPadding", k1, decrypt.doFinal(lastBlock(jdk("DES/CBC/NoPadding", k1, padded))));
        assertEquals(0, Algorithm.calcMAC(Algorithm.EM_alg_MACALGORITHM2 | Algorithm.EM_alg_MACPADMODE2, KEY, in, mac));
        assertArrayEquals(x919, mac);

        // Algorithm 1, a full block of 8s: the XOR of all blocks, encrypted once.
        byte[] xor = new byte[8];
        // 16 bytes already fill their blocks, so pad mode 3 appends a whole block of eight 8s, 24
        // bytes in all. Bytes 0 to 15 are DATA and bytes 16 to 23 are 8, each XORed into position
        // i % 8.
        for (int i = 0; i < 24; i++) {
            xor[i % 8] ^= i < DATA.length ? DATA[i] : 8;
        }
        assertEquals(0, Algorithm.calcMAC(Algorithm.EM_alg_MACALGORITHM1 | Algorithm.EM_alg_MACPADMODE3, KEY, Arrays.copyOf(DATA, 16), mac));
        assertArrayEquals(jdk("DESede/ECB/NoPadding", desedeKey(), xor), mac);
    }

    @Test
    public void aesEncryptsTheStandardsExample() {
        // The key, plaintext and ciphertext are the standard's AES-128 example.
        byte[] key = hex("000102030405060708090A0B0C0D0E0F");
        byte[] out = new byte[16];
        assertEquals(0, Algorithm.AES(Algorithm.EM_alg_AES_ENCRYPT, key, hex("00112233445566778899AABBCCDDEEFF"), out));
        assertArrayEquals(hex("69C4E0D86A7B0430D8CDB78070B4C55A"), out);
    }

    @Test
    public void rsaPublicCalcComesBackThroughPrivateCalc() {
        RSAPrivateKey privateKey = new RSAPrivateKey();
        assertEquals(0, Algorithm.generateRSAKey(1024, Algorithm.EM_RSA_EXP_10001, privateKey));
        // 128 bytes match the 1024-bit modulus. A zero top byte keeps the value below 2^1016,
        // under any 1024-bit modulus, so the call accepts it.
        byte[] in = Arrays.copyOf(DATA, 128);
        in[0] = 0;
        byte[] cipher = new byte[128];
        assertEquals(0, Algorithm.RSAPublicCalc(privateKey.obtainPublicKey(), in, cipher));
        assertNotEquals(new BigInteger(in), new BigInteger(cipher));
        // A key holding only the generated modulus and the exponent bytes {1, 0, 1} must give the
        // same ciphertext. This shows the public calculation depends on just those two values.
        RSAPrivateKey filled = new RSAPrivateKey();
        filled.setModulus(privateKey.getModulus());
        filled.setPublicExponent(new byte[] {1, 0, 1});
        byte[] filledCipher = new byte[128];
        assertEquals(0, Algorithm.RSAPublicCalc(filled.obtainPublicKey(), in, filledCipher));
        assertArrayEquals(cipher, filledCipher);
        byte[] back = new byte[128];
        // Decrypting with the private key must restore the original 128 bytes, leading zero
        // included.
        assertEquals(0, Algorithm.RSAPrivateCalc(privateKey, cipher, back));
        assertArrayEquals(in, back);
    }

    @Test
    public void digestsOfAbcMatchTheStandardsAndZeroTheInput() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[20];
        assertEquals(0, Algorithm.SHA1(abc, out));
        assertArrayEquals(hex("A9993E364706816ABA3E25717850C26C9CD0D89D"), out);
        // The call zeroes its input after digesting it, so each later call builds a fresh "abc"
        // array.
        assertArrayEquals(new byte[3], abc);

        // SHA-256 and SM3 both give 32 bytes, so this out array serves both.
        out = new byte[32];
        assertEquals(0, Algorithm.SHA256("abc".getBytes(StandardCharsets.US_ASCII), out));
        assertArrayEquals(hex("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD"), out);
        assertEquals(0, Algorithm.SM3("abc".getBytes(StandardCharsets.US_ASCII), out));
        assertArrayEquals(hex("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0"), out);

        out = new byte[64];
        assertEquals(0, Algorithm.SHA512("abc".getBytes(StandardCharsets.US_ASCII), out));
        assertArrayEquals(hex("DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A"
                + "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F"), out);
    }

    @Test
    public void sms4EncryptsTheStandardsExampleAndDecryptsBack() {
        byte[] out = new byte[16];
        // Direction 0 encrypts and 1 decrypts. The standard's example uses the same 16 bytes as
        // both key and plaintext.
        assertEquals(0, Algorithm.SMS4(0, KEY, KEY, out));
        assertArrayEquals(hex("681EDF34D206965E86B3E94F536E4246"), out);
        byte[] back = new byte[16];
        assertEquals(0, Algorithm.SMS4(1, KEY, out, back));
        assertArrayEquals(KEY, back);
    }

    @Test
    public void sms4CalculateMacIsTheCbcMacOfTheZeroPaddedData() throws Exception {
        byte[] in = Arrays.copyOf(DATA, 13);
        byte[] mac = new byte[8];
        // Control 1 with a 16-byte key must equal the triple-DES CBC-MAC of the data zero-padded
        // from 13 to 16 bytes.
        assertEquals(0, Algorithm.SMS4CalculateMac(1, KEY, in, mac));
        assertArrayEquals(lastBlock(jdk("DESede/CBC/NoPadding", desedeKey(), Arrays.copyOf(in, 16))), mac);
    }

    @Test
    public void unknownExponentOrMacAlgorithmFails() {
        // Exponent 5 and MAC algorithm 4 are outside what the calls accept, so each must return
        // non-zero.
        assertNotEquals(0, Algorithm.generateRSAKey(1024, 5, new RSAPrivateKey()));
        assertNotEquals(0, Algorithm.calcMAC(Algorithm.EM_alg_MACALGORITHM4, KEY, DATA, new byte[8]));
    }
}
