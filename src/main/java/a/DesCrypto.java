/*
 * Encrypts a byte array with single DES in ECB mode without padding, and returns null instead of
 * throwing on any failure.
 */
package a;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Description:DES加密算法的实现.
 * 
 */
public class DesCrypto {
	/**
	 * DES算法，加密
	 * @param key  加密私钥，长度不能够小于8位
	 * @param data 待加密数据
	 * @return 加密后的字节数组
	 */
	public static byte[] encrypt(byte[] key, byte[] data){
		try {
			SecureRandom random = new SecureRandom();

			DESKeySpec desKey = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
			// 现在，获取数据并加密
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.err.println("DES算法，加密数据出错!");
			e.printStackTrace();
		}
		return null;
	}
	
}
