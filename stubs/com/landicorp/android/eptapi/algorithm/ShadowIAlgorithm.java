package com.landicorp.android.eptapi.algorithm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the crypto unit of eptand_jni, the terminal's native library: a Robolectric shadow
 * of IAlgorithm, not the device. It computes each answer from its input with BouncyCastle, writes
 * it into the caller's out array and returns 0, or returns FAILED for input it cannot take.
 * Block modes other than ECB use a zero IV, as the calls pass none.
 */
@Implements(className = "com.landicorp.android.eptapi.algorithm.IAlgorithm", isInAndroidSdk = false)
public class ShadowIAlgorithm {
    private static final int FAILED = -1;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Implementation
    protected static int getRandom(int length, byte[] random) {
        if (length < 0 || length > random.length) {
            return FAILED;
        }
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        System.arraycopy(bytes, 0, random, 0, length);
        return 0;
    }

    @Implementation
    protected static int TDES(long dir, byte[] key, byte[] in, byte[] out) {
        return key.length == 16 ? crypt(new DESedeEngine(), dir, key, in, out) : FAILED;
    }

    @Implementation
    protected static int AES(long dir, byte[] key, byte[] in, byte[] out) {
        if (key.length != 16 && key.length != 24 && key.length != 32 || in.length > 1024) {
            return FAILED;
        }
        if (dir >> 8 != 2) {
            return crypt(AESEngine.newInstance(), dir, key, in, out);
        }
        if (in.length == 0 || in.length % 16 != 0) {
            return FAILED;
        }
        System.arraycopy(cbcMac(AESEngine.newInstance(), key, in), 0, out, 0, 16);
        return 0;
    }

    @Implementation
    protected static int SMS4(int dir, byte[] key, byte[] in, byte[] out) {
        return (dir == 0 || dir == 1) && key.length == 16 ? crypt(new SM4Engine(), dir, key, in, out) : FAILED;
    }

    /**
     * dir: 0 encrypts and 1 decrypts in the low byte; from bit 8, 0 is ECB and 1 is CBC.
     */
    private static int crypt(BlockCipher engine, long dir, byte[] key, byte[] in, byte[] out) {
        long direction = dir & 0xFF;
        long mode = dir >> 8;
        int size = engine.getBlockSize();
        if (direction > 1 || mode > 1 || in.length == 0 || in.length % size != 0 || out.length < in.length) {
            return FAILED;
        }
        BlockCipher cipher = mode == 1 ? CBCBlockCipher.newInstance(engine) : engine;
        cipher.init(direction == 0, new KeyParameter(key));
        for (int i = 0; i < in.length; i += size) {
            cipher.processBlock(in, i, out, i);
        }
        return 0;
    }

    /**
     * @return the last block of the CBC encryption of data, whose length is a multiple of the block.
     */
    private static byte[] cbcMac(BlockCipher engine, byte[] key, byte[] data) {
        BlockCipher cbc = CBCBlockCipher.newInstance(engine);
        cbc.init(true, new KeyParameter(key));
        byte[] block = new byte[engine.getBlockSize()];
        for (int i = 0; i < data.length; i += block.length) {
            cbc.processBlock(data, i, block, 0);
        }
        return block;
    }

    private static BlockCipher des(byte[] key) {
        return key.length == 8 ? new DESEngine() : new DESedeEngine();
    }

    @Implementation
    protected static int calcMAC(long mode, byte[] key, byte[] in, byte[] out) {
        long algorithm = mode & 0xFF;
        long padMode = mode >> 8;
        if (key.length != 8 && key.length != 16 || algorithm > 2 || padMode > 2) {
            return FAILED;
        }
        // Pad mode 1: zeros; 2: 0x80 then zeros; 3: n bytes of value n, 8 of 8 when the data fills its blocks.
        int n = padMode == 0 && in.length > 0 && in.length % 8 == 0 ? 0 : 8 - in.length % 8;
        byte[] data = Arrays.copyOf(in, in.length + n);
        if (padMode == 1) {
            data[in.length] = (byte) 0x80;
        } else if (padMode == 2) {
            Arrays.fill(data, in.length, data.length, (byte) n);
        }
        int last = data.length - 8;
        byte[] block;
        if (algorithm == 0) {
            // XOR of all blocks, encrypted once.
            block = new byte[8];
            for (int i = 0; i < data.length; i++) {
                block[i % 8] ^= data[i];
            }
        } else if (algorithm == 1) {
            // ANSI X9.19: single DES under the key's left half, the last block with the whole key.
            block = cbcMac(new DESEngine(), Arrays.copyOf(key, 8), Arrays.copyOf(data, last));
            for (int i = 0; i < 8; i++) {
                block[i] ^= data[last + i];
            }
        } else {
            block = data;
        }
        System.arraycopy(cbcMac(des(key), key, block), 0, out, 0, 8);
        return 0;
    }

    @Implementation
    protected static int SMS4CalculateMac(int control, byte[] key, byte[] param, byte[] computeresult) {
        BlockCipher engine = control == 0 ? new DESEngine() : control == 1 ? new DESedeEngine()
                : control == 2 ? new SM4Engine() : null;
        if (engine == null || key.length != (control == 0 ? 8 : 16)) {
            return FAILED;
        }
        int size = engine.getBlockSize();
        byte[] data = Arrays.copyOf(param, Math.max(1, (param.length + size - 1) / size) * size);
        System.arraycopy(cbcMac(engine, key, data), 0, computeresult, 0, 8);
        return 0;
    }

    @Implementation
    protected static int generateRSAKey(int bits, int exp, RSAPrivateKey rsaPrivateKey) {
        if (bits < Algorithm.EM_MIN_RSA_MODULUS_BITS || bits > Algorithm.EM_MAX_RSA_MODULUS_BITS
                || exp != Algorithm.EM_RSA_EXP_3 && exp != Algorithm.EM_RSA_EXP_10001) {
            return FAILED;
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(exp), RANDOM, bits, 80));
        RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
        rsaPrivateKey.bits = bits;
        put(key.getModulus(), rsaPrivateKey.modulus);
        put(key.getPublicExponent(), rsaPrivateKey.pubExp);
        put(key.getExponent(), rsaPrivateKey.exponent);
        put(key.getP(), rsaPrivateKey.prime[0]);
        put(key.getQ(), rsaPrivateKey.prime[1]);
        put(key.getDP(), rsaPrivateKey.prmExp[0]);
        put(key.getDQ(), rsaPrivateKey.prmExp[1]);
        put(key.getQInv(), rsaPrivateKey.coefficient);
        return 0;
    }

    /**
     * Writes value big-endian and right-aligned into the whole buffer.
     */
    private static void put(BigInteger value, byte[] buffer) {
        byte[] bytes = BigIntegers.asUnsignedByteArray(buffer.length, value);
        System.arraycopy(bytes, 0, buffer, 0, buffer.length);
    }

    @Implementation
    protected static int RSAPublicCalc(RSAPublicKey rsaPublicKey, byte[] in, byte[] out) {
        return rsa(rsaPublicKey.modulus, rsaPublicKey.exponent, in, out);
    }

    @Implementation
    protected static int RSAPrivateCalc(RSAPrivateKey rsaPrivateKey, byte[] in, byte[] out) {
        return rsa(rsaPrivateKey.modulus, rsaPrivateKey.exponent, in, out);
    }

    /**
     * out = in ^ exponent mod modulus, as long as in.
     */
    private static int rsa(byte[] modulus, byte[] exponent, byte[] in, byte[] out) {
        BigInteger n = new BigInteger(1, modulus);
        BigInteger x = new BigInteger(1, in);
        if (n.signum() == 0 || x.compareTo(n) >= 0 || in.length < (n.bitLength() + 7) / 8
                || out.length < in.length) {
            return FAILED;
        }
        byte[] y = BigIntegers.asUnsignedByteArray(in.length, x.modPow(new BigInteger(1, exponent), n));
        System.arraycopy(y, 0, out, 0, y.length);
        return 0;
    }

    @Implementation
    protected static int SHA1(byte[] param, byte[] out) {
        return digest(new SHA1Digest(), param, out);
    }

    @Implementation
    protected static int SHA256(byte[] param, byte[] out) {
        return digest(new SHA256Digest(), param, out);
    }

    @Implementation
    protected static int SHA512(byte[] param, byte[] out) {
        return digest(new SHA512Digest(), param, out);
    }

    @Implementation
    protected static int SM3(byte[] param, byte[] out) {
        return digest(new SM3Digest(), param, out);
    }

    /**
     * Digests param into out, then zeroes param whether or not out can take the digest.
     */
    private static int digest(Digest digest, byte[] param, byte[] out) {
        digest.update(param, 0, param.length);
        Arrays.fill(param, (byte) 0);
        if (out.length < digest.getDigestSize()) {
            return FAILED;
        }
        digest.doFinal(out, 0);
        return 0;
    }
}
