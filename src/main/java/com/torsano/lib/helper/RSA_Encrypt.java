/*
 * Encrypts a string with an RSA public key and decrypts it with an RSA private key, passing
 * ciphertext as Base64 text. Each call reads its PEM file again, strips the marker lines and
 * newlines, decodes the Base64 body into an X.509 or PKCS#8 key spec and runs a PKCS#1 v1.5
 * cipher. Text from encrypt is the single-line form that decrypt takes.
 */
package com.torsano.lib.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Base64;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密
 * 
 * 公钥从assets中的public_key.pem读取，私钥从应用私有文件目录(getFilesDir)中的private_key.pem读取，
 * 私钥不随安装包发布
 */
public class RSA_Encrypt {
	private static String ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static int KEYSIZE = 1024;

	private static String PUBLIC_KEY_FILE = "public_key.pem";
	private static String PRIVATE_KEY_FILE = "private_key.pem";

	//用公钥加密
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String encrypt(String data, Context context) throws Exception {
		//取得公钥资源
		AssetManager am = context.getAssets();

		InputStream is = am.open(PUBLIC_KEY_FILE);
		byte[] encodedKey = new byte[is.available()];
		is.read(encodedKey);

		is.close();

		String key = new String(encodedKey);
		// Removes the BEGIN and END PUBLIC KEY marker lines and the newlines, leaving only the
		// Base64 body of the key.
		key = key.replaceAll("-----\\w+ PUBLIC KEY-----", "").replace("\n", "");

		//取得公钥
		encodedKey = Base64.decode(key, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
		RSAPublicKey publicKey = (RSAPublicKey) keyFactory
				.generatePublic(keySpec);

		//加密数据
		Cipher cp = Cipher.getInstance(ALGORITHM);
		cp.init(Cipher.ENCRYPT_MODE, publicKey);
		// getBytes here and new String in decrypt use the platform default charset. PKCS#1 v1.5
		// padding limits input to the key length in bytes minus 11, e.g. 117 bytes for a 1024-bit
		// key, and longer data makes doFinal throw.
		byte[] arr = cp.doFinal(data.getBytes());
		// Base64.DEFAULT breaks output every 76 characters, so the newlines are removed to give
		// one line.
		return Base64.encodeToString(arr, Base64.DEFAULT).replace("\n", "");
	}

	//用私钥解密
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String decrypt(String cryptograph, Context context)
			throws Exception {
		//取得私钥资源
		InputStream is = context.openFileInput(PRIVATE_KEY_FILE);
		byte[] encodedKey = new byte[is.available()];
		is.read(encodedKey);
		is.close();

		String key = new String(encodedKey)
				.replaceAll("-----\\w+ PRIVATE KEY-----", "").replace("\n", "");

		encodedKey = Base64.decode(key, Base64.DEFAULT);

		//取得私钥
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// generatePrivate takes only a PKCS#8 body. The marker regex matches one word before
		// PRIVATE KEY, so the file must use the BEGIN PRIVATE KEY form, not BEGIN RSA PRIVATE KEY.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

		//解密数据
		Cipher cp = Cipher.getInstance(ALGORITHM);
		cp.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] arr = cp.doFinal(Base64.decode(cryptograph, Base64.DEFAULT));
		return new String(arr);
	}
}
