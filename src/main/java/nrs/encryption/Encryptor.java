package nrs.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES in GCM mode under a key derived from a password with
 * PBKDF2. Each encrypted string is Base64 text of a random salt, a random IV and the ciphertext,
 * so neither the key nor the password is kept with it. Decrypting with another password fails
 * the GCM tag check and throws.
 */
public class Encryptor {

  private static final int SALT_LENGTH = 16;
  private static final int IV_LENGTH = 12;
  private static final int ITERATIONS = 65536;

  private char[] password;

  public Encryptor(String password) {
    this.password = password.toCharArray();
  }

  public String encryptString(String plain) throws GeneralSecurityException {
    SecureRandom random = new SecureRandom();
    byte[] salt = new byte[SALT_LENGTH];
    byte[] iv = new byte[IV_LENGTH];
    random.nextBytes(salt);
    random.nextBytes(iv);
    byte[] enc = cipher(Cipher.ENCRYPT_MODE, salt, iv)
      .doFinal(plain.getBytes(StandardCharsets.UTF_8));

    byte[] out = new byte[SALT_LENGTH + IV_LENGTH + enc.length];
    System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
    System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
    System.arraycopy(enc, 0, out, SALT_LENGTH + IV_LENGTH, enc.length);
    return Base64.getEncoder().encodeToString(out);
  }

  public String decryptString(String encrypted) throws GeneralSecurityException {
    byte[] in = Base64.getDecoder().decode(encrypted.trim());
    byte[] salt = new byte[SALT_LENGTH];
    byte[] iv = new byte[IV_LENGTH];
    System.arraycopy(in, 0, salt, 0, SALT_LENGTH);
    System.arraycopy(in, SALT_LENGTH, iv, 0, IV_LENGTH);
    byte[] plain = cipher(Cipher.DECRYPT_MODE, salt, iv)
      .doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH);
    return new String(plain, StandardCharsets.UTF_8);
  }

  private Cipher cipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
    byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256))
      .getEncoded();
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return cipher;
  }
}
