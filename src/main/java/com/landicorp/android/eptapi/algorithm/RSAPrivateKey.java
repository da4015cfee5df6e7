/*
 * Holds RSA private-key parts right-aligned in fixed buffers sized for a 2048-bit modulus: 256
 * bytes for the modulus and both exponents, and 128 for each prime, prime exponent and the
 * coefficient. Getters hand out the internal arrays themselves, and setters overwrite their
 * contents in place. obtainPublicKey derives an RSAPublicKey from the modulus and public exponent.
 */
package com.landicorp.android.eptapi.algorithm;

import java.util.Arrays;

public class RSAPrivateKey {

    /**
     * Starts at 0 and changes only through setBits; nothing checks it against the modulus length.
     */
    int bits;
    byte[] modulus;
    byte[] pubExp;
    byte[] exponent;
    byte[][] prime;
    byte[][] prmExp;
    byte[] coefficient;

    /**
     * Buffers are allocated once here and never replaced, so an array taken from a getter reflects
     * later setter calls.
     */
    public RSAPrivateKey() {
        bits = 0;
        modulus = new byte[Algorithm.EM_MAX_RSA_MODULUS_LEN];
        pubExp = new byte[Algorithm.EM_MAX_RSA_MODULUS_LEN];
        exponent = new byte[Algorithm.EM_MAX_RSA_MODULUS_LEN];
        prime = new byte[2][Algorithm.EM_MAX_RSA_PRIME_LEN];
        prmExp = new byte[2][Algorithm.EM_MAX_RSA_PRIME_LEN];
        coefficient = new byte[Algorithm.EM_MAX_RSA_PRIME_LEN];
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public byte[] getModulus() {
        return modulus;
    }

    /**
     * @param modulus
     *        modulus bytes, stored right-aligned.
     */
    public void setModulus(byte[] modulus) {
        // A null argument leaves the stored value untouched.
        if (modulus != null) {
            // Zeroing first means a shorter value leaves no stale high-order bytes from an earlier
            // one.
            Arrays.fill(this.modulus, (byte) 0);
            int copyLen = Math.min(Algorithm.EM_MAX_RSA_MODULUS_LEN, modulus.length);
            // A 128-byte modulus gives copyLen 128 and start 128, filling indexes 128..255 with
            // 0..127 left zero; an input longer than 256 bytes gives start 0 and only its first
            // 256 bytes are kept.
            int start = Algorithm.EM_MAX_RSA_MODULUS_LEN - copyLen;
            System.arraycopy(modulus, 0, this.modulus, start, copyLen);
        }
    }

    public byte[] getPublicExponent() {
        return pubExp;
    }

    /**
     * @param exponent
     *          public exponent bytes, stored right-aligned.
     */
    public void setPublicExponent(byte[] exponent) {
        // Like the other setters, this pads zeros before the value, e.g. 0x01 0x00 0x01 fills
        // indexes 253..255.
        if (exponent != null) {
            Arrays.fill(pubExp, (byte) 0);
            int copyLen = Math.min(Algorithm.EM_MAX_RSA_MODULUS_LEN, exponent.length);
            int start = Algorithm.EM_MAX_RSA_MODULUS_LEN - copyLen;
            System.arraycopy(exponent, 0, pubExp, start, copyLen);
        }
    }

    public byte[] getExponent() {
        return exponent;
    }

    public void setExponent(byte[] exponent) {
        if (exponent != null) {
            Arrays.fill(this.exponent, (byte) 0);
            int copyLen = Math.min(Algorithm.EM_MAX_RSA_MODULUS_LEN, exponent.length);
            int start = Algorithm.EM_MAX_RSA_MODULUS_LEN - copyLen;
            System.arraycopy(exponent, 0, this.exponent, start, copyLen);
        }
    }

    public byte[][] getPrime() {
        return prime;
    }

    public void setPrime(byte[][] prime) {
        if (prime != null) {
            // Bounded by both lengths, so at most two rows are copied; passing a single row
            // updates prime[0] and leaves prime[1] as it was.
            for (int i = 0; i < this.prime.length && i < prime.length; ++i) {
                Arrays.fill(this.prime[i], (byte) 0);
                int copyLen = Math.min(Algorithm.EM_MAX_RSA_PRIME_LEN, prime[i].length);
                int start = Algorithm.EM_MAX_RSA_PRIME_LEN - copyLen;
                System.arraycopy(prime[i], 0, this.prime[i], start, copyLen);
            }
        }
    }

    public byte[][] getPrimeExponent() {
        return prmExp;
    }

    public void setPrimeExponent(byte[][] exponent) {
        if (exponent != null) {
            // Each row is zeroed and right-aligned in its 128-byte slot, as in setPrime.
            for (int i = 0; i < prmExp.length && i < exponent.length; ++i) {
                Arrays.fill(prmExp[i], (byte) 0);
                int copyLen = Math.min(Algorithm.EM_MAX_RSA_PRIME_LEN, exponent[i].length);
                int start = Algorithm.EM_MAX_RSA_PRIME_LEN - copyLen;
                System.arraycopy(exponent[i], 0, prmExp[i], start, copyLen);
            }
        }
    }

    public byte[] getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(byte[] coefficient) {
        if (coefficient != null) {
            Arrays.fill(this.coefficient, (byte) 0);
            // Uses the 128-byte prime length, not the 256-byte modulus length.
            int copyLen = Math.min(Algorithm.EM_MAX_RSA_PRIME_LEN, coefficient.length);
            int start = Algorithm.EM_MAX_RSA_PRIME_LEN - copyLen;
            System.arraycopy(coefficient, 0, this.coefficient, start, copyLen);
        }
    }

    public RSAPublicKey obtainPublicKey() {
    	RSAPublicKey rsaPublicKey = new RSAPublicKey();
        rsaPublicKey.bits = bits;
        // Full 256-byte buffers are copied, so the padding carries over and the new key shares no
        // arrays with this one.
        System.arraycopy(modulus, 0, rsaPublicKey.modulus, 0, Algorithm.EM_MAX_RSA_MODULUS_LEN);
        // The public key takes pubExp, never the private exponent.
        System.arraycopy(pubExp, 0, rsaPublicKey.exponent, 0, Algorithm.EM_MAX_RSA_MODULUS_LEN);
        return rsaPublicKey;
    }

}
