package com.landicorp.android.eptapi.algorithm;

import java.util.Arrays;

/**
 * Both buffers are fixed at 256 bytes. Getters return the live arrays, so writes through them
 * change this key.
 */
public class RSAPublicKey {
	int bits;
	byte[] modulus;
	byte[] exponent;

	public RSAPublicKey() {
		bits = 0;
		modulus = new byte[Algorithm.EM_MAX_RSA_MODULUS_LEN];
		exponent = new byte[Algorithm.EM_MAX_RSA_MODULUS_LEN];
	}

    /**
     * As for this class, user do not need to invoke this method.
     *
     * @return
     */
    public int getBits() {
        return bits;
    }

	  /**
     * As for this class, user do not need to invoke this method.
     *
     * @param bits
     */
	public void setBits(int bits) {
		this.bits = bits;
	}
	public byte[] getModulus() {
		return modulus;
	}

    /**
     * Set value for module data.
     * @param modulus
     *
     */
	public void setModulus(byte[] modulus) {
	    	if(modulus != null){
                Arrays.fill(this.modulus, (byte)0);
                int copyLen = Math.min(Algorithm.EM_MAX_RSA_MODULUS_LEN, modulus.length);
                int start = Algorithm.EM_MAX_RSA_MODULUS_LEN - copyLen;
                System.arraycopy(modulus, 0, this.modulus, start, copyLen);
	    	}
	}
	public byte[] getExponent() {
		return exponent;
	}

    /**
     * Set public key exponent.
     * @param exponent
     *
     */
	public void setExponent(byte[] exponent) {
		// The exponent is right-aligned and the leading bytes are zero. Null leaves the old value.
		// A 3-byte exponent 0x01 0x00 0x01 fills indexes 253..255.
		if(exponent != null){
            Arrays.fill(this.exponent, (byte)0);
            int copyLen = Math.min(Algorithm.EM_MAX_RSA_MODULUS_LEN, exponent.length);
            int start = Algorithm.EM_MAX_RSA_MODULUS_LEN - copyLen;
            System.arraycopy(exponent, 0, this.exponent, start, copyLen);
        }
	}


}
