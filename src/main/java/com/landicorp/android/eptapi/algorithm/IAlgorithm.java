/*
 * Declares the native entry points that Algorithm's public static methods forward to unchanged;
 * the class is package-private, so outside code reaches these only through Algorithm.
 */
package com.landicorp.android.eptapi.algorithm;

class IAlgorithm {
    static {
        // Runs once when the class is first initialized, so the JNI library is bound before any
        // native method here is called; if it cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("eptand_jni");
    }

    /**
     @return  成功为0, 失败非0。
     */
    public static native int getRandom(int length, byte[] random);

    public static native int TDES(long dir, byte[] key, byte[] in, byte[] out);

    public static native int calcMAC(long mode, byte[] key, byte[] in, byte[] out);

    public static native int AES(long dir, byte[] key, byte[] in, byte[] out);

    public static native int RSAPublicCalc(RSAPublicKey rsaPublicKey, byte[] in, byte[] out);

    public static native int RSAPrivateCalc(RSAPrivateKey rsaPrivateKey, byte[] in, byte[] out);

    public static native int generateRSAKey(int bits, int exp, RSAPrivateKey rsaPrivateKey);

    public static native int SHA1(byte[] param, byte[] out);

    public static native int SHA256(byte[] param, byte[] out);

    public static native int SHA512(byte[] param, byte[] out);

    public static native int SM3(byte[] param, byte[] out);

    public static native int SMS4(int dir, byte[] key, byte[] in, byte[] out);

    public static native int SMS4CalculateMac(int control, byte[]key, byte[] param,  byte[] computeresult);
}
