package com.melnelor.bdf.util.base;

/**
 * Stand-in for the maker's utility library, which no registry serves. The data that Loader hands
 * it is the class that the maker hides from readers; this project writes no decoder for it, so the
 * bytes are returned as they are. No cryptography.
 */
public class RsaUtil {

  public static byte[] decryptByPublicKey(String publicKey, byte[] data) {
    return data;
  }
}
