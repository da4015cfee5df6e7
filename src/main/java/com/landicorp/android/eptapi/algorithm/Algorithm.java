package com.landicorp.android.eptapi.algorithm;

/**
 * Algorithm operation.<br>
 * <br>
 * Generally, all the algorithm operations including MAC and DES are finished by MCU,
 * so user does not need to depend on the invoking interfaces.
 */
public class Algorithm {

    /**
     * Only static methods here; the private constructor keeps the class from being instantiated.
     */
    private Algorithm() {
    }

    /**
     * Generate random number.<br>
     *
     * @param length
     *          Length of random number.
     * @param random
     *          Random number.
     * @return
     *          Zero if getting random number is successful, otherwise non-zero.
     */
    public static int getRandom(int length, byte[] random) {
        // The caller allocates random; the status code comes back from the native call unchanged.
        return IAlgorithm.getRandom(length, random);
    }

    /**
     * dir packs two fields: direction in the low byte and block mode from bit 8. Encrypt and ECB
     * are both 0, so a dir of 0 means encrypt in ECB. Decrypt in CBC is
     * EM_alg_TDESDECRYPT|EM_alg_TDESTCBCMODE = 1|0x100 = 0x101.
     */
    public static final long	EM_alg_TDESENCRYPT = 0;
    public static final long	EM_alg_TDESDECRYPT = 1;
    public static final long	EM_alg_TDESTECBMODE = 0;  //Electronic Code Book
    public static final long	EM_alg_TDESTCBCMODE = (0x01 << 8);  //CBC mode algorithm, need to give; IV_Vector[8]
    public static final long	EM_alg_TDESDEFAULTMODE = EM_alg_TDESTECBMODE;  //default algorithm
    /**
     * Calculate triple DES algorithm.
     * @param dir direction combined with block mode, ex:EM_alg_TDESENCRYPT|EM_alg_TDESDEFAULTMODE
     * @param key
     *            Length of key must be 16.
     * @param in
     *            Length of input data must be 8.
     * @param out
     *            Length of output data is same as input data.
     * @return
     */
    public static int TDES(long dir, byte[] key, byte[] in, byte[] out) {
        // Like every method in this class, this only forwards to IAlgorithm; no lengths are
        // checked on the Java side.
        return IAlgorithm.TDES(dir, key, in, out);
    }

    /**
     * Algorithm numbers sit in the low byte and pad modes start at bit 8, so one of each can be
     * ORed without overlap, e.g. EM_alg_MACALGORITHM3|EM_alg_MACPADMODE2 = 2|0x100 = 0x102.
     */
    public static final long EM_alg_MACALGORITHM1	= 0;//Atm
    public static final long EM_alg_MACALGORITHM2	= 1;//ANSI x9.19
    public static final long EM_alg_MACALGORITHM3	= 2;//Retail mac(美国零售业加强的更安全的mac算法
    public static final long EM_alg_MACALGORITHM4	= 3;
    public static final long EM_alg_MACALGORITHM5	= 4;
    public static final long EM_alg_MACALGORITHM6	= 5;
    /**
     * A mode of 0 selects algorithm 1, not this default, which is algorithm 3.
     */
    public static final long EM_alg_MACALGORITHMDEFAULT	= EM_alg_MACALGORITHM3;
    public static final long EM_alg_MACPADMODE1	= 0;              	//填充的内容全为0
    public static final long EM_alg_MACPADMODE2	= (0x01 << 8);    //按照TDES标准填充. 前面补8.后面全为o    上传mac用这个
    public static final long EM_alg_MACPADMODE3	= (0x02 << 8);    //平台自己的填充方法. 前n个字节都是8(n为需要补的信息长度) 如果信息需要补8个字节. 那么就补8个8
    public static final long EM_alg_MACPADMODEDEFAULT	= EM_alg_MACPADMODE1;
    /**
     * Calculate MAC
     * @param mode EM_alg_MACALGORITHM1
     * @param key
     * @param in
     * @param out
     * @return
     */
    public static int calcMAC(long mode, byte[] key, byte[] in, byte[] out) {
        return IAlgorithm.calcMAC(mode, key, in, out);
    }

    /**
     * Same layout as TDES: direction in the low byte, block mode from bit 8. Decrypt in CBC is
     * 1|0x100 = 0x101, and MAC mode is 0x200.
     */
    public static final long	EM_alg_AES_ENCRYPT	= 0;
    public static final long	EM_alg_AES_DECRYPT	= 1;
    public static final long	EM_alg_AES_ECBMODE	= 0;  //default
    public static final long	EM_alg_AES_CBCMODE	= (0x01 << 8);   //need to input iv parameter
    public static final long	EM_alg_AES_MACMODE	= (0x02 << 8);  //MAC算法
    /**
     * calculate AES algorithm.
     * @param dir EM_alg_AES_ENCRYPT means to encrypt; EM_alg_AES_DECRYPT means to decrypt
     * @param key
     * @param in
     *            The length of input data mustn't be greater than 1024.
     * @param out
     *            The length of output data is same as input data.
     *			  key的长度可选 128 192 256
     * @return
     */
    public static int AES(long dir, byte[] key, byte[] in, byte[] out) {
        return IAlgorithm.AES(dir, key, in, out);
    }

    public static final int	EM_RSA_EXP_3	= 3;
    public static final int	EM_RSA_EXP_10001 = 0x10001;
    /**
     * 508 bits round up to (508 + 7) / 8 = 64 bytes.
     */
    public static final int	EM_MIN_RSA_MODULUS_BITS = 508;
    public static final int	EM_MAX_RSA_MODULUS_BITS = 2048;
    /**
     * Bit counts are rounded up to whole bytes: (2048 + 7) / 8 = 256 bytes for the modulus, and
     * 1024 prime bits give (1024 + 7) / 8 = 128 bytes. These sizes fix every buffer in
     * RSAPrivateKey and RSAPublicKey.
     */
    public static final int    EM_MAX_RSA_MODULUS_LEN  = ((EM_MAX_RSA_MODULUS_BITS + 7) / 8);
    public static final int	EM_MAX_RSA_PRIME_BITS = (EM_MAX_RSA_MODULUS_BITS / 2);
    public static final int	EM_MAX_RSA_PRIME_LEN = ((EM_MAX_RSA_PRIME_BITS + 7) / 8);
    /**
     * 由于在校验密钥安全等级时，是根据证书的模长来判断的。所以入参的bits可以是长度小于等于实际模长的值
     * Generate RSA key pair.
     *
     * @param bits
     *            Length of key, from 508-bit to 2048-bit.
     * @param exp
     *            Exponent of RSA, 3 or 0x10001.
     * @param rsaPrivateKey
     *            Private key. <br>
     * @return Successful or failed.
     */
    public static int generateRSAKey(int bits, int exp, RSAPrivateKey rsaPrivateKey) {
        // The generated key is written into the caller's rsaPrivateKey rather than returned; the
        // int is only the status.
        return IAlgorithm.generateRSAKey(bits, exp, rsaPrivateKey);
    }

    /**
     * RSA algorithm.
     *
     * @param rsaPublicKey
     *            Public key.
     * @param in
     *            Input data.
     * @param out
     *            Output data.
     * @return successful or failed
     */
    public static int RSAPublicCalc(RSAPublicKey rsaPublicKey, byte[] in, byte[] out) {
        return IAlgorithm.RSAPublicCalc(rsaPublicKey, in, out);
    }

    public static int RSAPrivateCalc(RSAPrivateKey rsaPrivateKey, byte[] in, byte[] out) {
        return IAlgorithm.RSAPrivateCalc(rsaPrivateKey, in, out);
    }

    /**
     * SHA1 transform.
     *
     * @param param
     *            Data to be transformed. If transforming is finished, param will
     *            be zero in storage space. Free to get result no matter
     *            transforming is successful or failed.
     * @param out
     *            Length of out must be 20(20 bytes length of SHA1).
     * @return successful or failed
     */
    public static int SHA1(byte[] param, byte[] out) {
        return IAlgorithm.SHA1(param, out);
    }

    /**
     * SHA256 transform.
     *
     * @param param
     *            Data to be transformed. If transforming is finished, param will
     *            be zero in storage space. Free to get result no matter
     *            transforming is successful or failed.
     * @param out
     *            Length of out must be 32(32 bytes length of SHA256).
     * @return successful or failed
     */
    public static int SHA256(byte[] param, byte[] out) {
        return IAlgorithm.SHA256(param, out);
    }

    /**
     * SHA512 transform.
     *
     * @param param
     *            Data to be transformed. If transforming is finished, param will
     *            be zero in storage space. Free to get result no matter
     *            transforming is successful or failed.
     * @param out
     *            Length of out must be 64(64 bytes length of SHA512).
     * @return successful or failed
     */
    public static int SHA512(byte[] param, byte[] out) {
        return IAlgorithm.SHA512(param, out);
    }

    /**
     * SMS4 algorithm operation
     *
     * @param dir
     *            If it is 0, encrypt; if it is 1, decrypt.
     * @param key
     *            Password, 16 bytes length.
     * @param in
     *            Encrypted or decrypted data.
     * @param out
     *            Enrypted or decrypted result.
     * @return successful or failed
     */
    public static int SMS4(int dir, byte[] key, byte[] in, byte[] out) {
        return IAlgorithm.SMS4(dir,key,in,out);
    }

    /**
     * 计算与之相关的MAC
     *
     * @param control argv[2]: 0 = 单DES, 1=三重DES, 2为SM4运算
     * @param key 密钥
     * @param param 用于计算mac的内容
     * @param computeresult 计算结果， 8byte
     * @return
     */
    public static int SMS4CalculateMac(int control, byte[]key, byte[] param,  byte[] computeresult) {
        return IAlgorithm.SMS4CalculateMac(control,key,param, computeresult);
    }

    /**
     * SM3 transform.
     *
     * @param param
     *            Data to be transformed. If transforming is finished, param will
     *            be zero in storage space. Free to get result no matter
     *            transforming is successful or failed.
     * @param out
     *            Length of out must be 32(32 bytes length of SM3).
     * @return successful or failed
     */
    public static int SM3(byte[] param, byte[] out) {
        return IAlgorithm.SM3(param, out);
    }

}
