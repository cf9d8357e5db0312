/*
 * Encrypts strings to Base64 text and decrypts them back, using a DES or DESede key built from the
 * UTF-8 bytes of a key string. The constructor fixes the key spec, key factory and cipher once.
 * Each wack or unwack call derives the SecretKey again and reinitialises the same cipher before
 * doFinal. Checked crypto errors are wrapped in PWShuffleException, while bad arguments raise
 * IllegalArgumentException.
 */
package dranovel.jobserver.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts and decrypts strings with DES or DESede, Base64 encoded.
 */
public class PWShuffler
{
	/**
	 * Each scheme name is passed to both SecretKeyFactory and Cipher.getInstance with no mode or
	 * padding, so the provider's defaults apply.
	 */
	public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	public static final String DES_ENCRYPTION_SCHEME = "DES";
	public static final String DEFAULT_ENCRYPTION_KEY = "PLACEHOLDER_DEFAULT_ENCRYPTION_KEY_CHANGE_ME";

	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private Cipher cipher;

	private static final String UNICODE_FORMAT = "UTF8";

	public PWShuffler(String encryptionScheme) throws PWShuffleException
	{
		this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
	}

	public PWShuffler(String encryptionScheme, String encryptionKey) throws PWShuffleException
	{

		if (encryptionKey == null)
			throw new IllegalArgumentException("encryption key was null");
		// The length check counts trimmed characters, but the key bytes come from the untrimmed
		// string; DESedeKeySpec reads the first 24 bytes and DESKeySpec reads the first 8.
		if (encryptionKey.trim().length() < 24)
			throw new IllegalArgumentException("encryption key was less than 24 characters");

		try
		{
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);

			// An unknown scheme name throws IllegalArgumentException directly, before any factory
			// lookup, so it is not wrapped.
			if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME))
			{
				keySpec = new DESedeKeySpec(keyAsBytes);
			} else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME))
			{
				keySpec = new DESKeySpec(keyAsBytes);
			} else
			{
				throw new IllegalArgumentException("Encryption scheme not supported: " + encryptionScheme);
			}

			keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			cipher = Cipher.getInstance(encryptionScheme);

		} catch (InvalidKeyException e)
		{
			throw new PWShuffleException(e);
		} catch (UnsupportedEncodingException e)
		{
			throw new PWShuffleException(e);
		} catch (NoSuchAlgorithmException e)
		{
			throw new PWShuffleException(e);
		} catch (NoSuchPaddingException e)
		{
			throw new PWShuffleException(e);
		}

	}

	public String wack(String unencryptedString) throws PWShuffleException
	{
		if (unencryptedString == null || unencryptedString.trim().length() == 0)
			throw new IllegalArgumentException("unencrypted string was null or empty");

		try
		{
			// The SecretKey is derived again on each call from the keySpec stored by the
			// constructor.
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cleartext = unencryptedString.getBytes(UNICODE_FORMAT);
			byte[] ciphertext = cipher.doFinal(cleartext);

			// The raw cipher bytes are returned as Base64 text so the result can be stored as a
			// string.
			return Base64.encodeBase64String(ciphertext);
		} catch (Exception e)
		{
			throw new PWShuffleException(e);
		}
	}

	public String unwack(String encryptedString) throws PWShuffleException
	{
		if (encryptedString == null || encryptedString.trim().length() <= 0)
			throw new IllegalArgumentException("encrypted string was null or empty");

		try
		{
			SecretKey key = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Base64 text is decoded back to cipher bytes, and doFinal returns the plain bytes; a
			// wrong key or damaged input makes doFinal throw, and that is wrapped as
			// PWShuffleException.
			byte[] cleartext = Base64.decodeBase64(encryptedString);
			byte[] ciphertext = cipher.doFinal(cleartext);

			return bytes2String(ciphertext);
		} catch (Exception e)
		{
			throw new PWShuffleException(e);
		}
	}

	/**
	 * Turns each byte into one char by a cast, for example 0x41 to 'A'.
	 */
	private static String bytes2String(byte[] bytes)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString();
	}
}
