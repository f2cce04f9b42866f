package obtavia.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase payload against its signature using the RSA public key embedded below.
 */
class Security {
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwtOf8kXv6NlyGFN3TFKMIp49K2ewgrOTEl67bG7nkzflIqN5I0NtyDOfaqnMmhhUSzJk5+eHyBlhD+MYeRA0Bou8mOasMo0z9BX+7zfYsisPl4cPIDJhNh8KpUwlYbutHekBx+FVe0fR/Lrdr1IcztR14OPgaphe23Y4NS40LxvKIvUL0ddQ6FfC6tR5E1p8nLvKKcouIE6zCen+cUquiCICT5taLnjVWgZAOJ7GQo1nahze1nNJ4W0YQqy9PBeMi/KZ5+mjfTLp1zXMM/CqaabyKwUt8S8XVuadvigaSe7uQ2wpKyycac/DDueZh++QcuDcrVFbSrE1SsudG2U4sQIDAQAB";
        private static final String TAG = "IABUtil/Security";

        private static final String KEY_FACTORY_ALGORITHM = "RSA";
        private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

        /**
         * Verifies that the data was signed with the given signature, and returns
         * whether the signature is valid.
         * @param signedData the signed JSON string (signed, not encrypted)
         * @param signature the signature for the data, signed with the private key
         */
        public static boolean verifyPurchase(String signedData, String signature) {
            // Empty data or an empty signature fails before the key is parsed.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
                    TextUtils.isEmpty(signature)) {
                Log.w(TAG, "Purchase verification failed: missing data.");
                return false;
            }

            PublicKey key = null;
            try {
                // The key is parsed again on every call, and a malformed key makes this return
                // false instead of throwing.
                key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
            } catch (IOException e) {
                Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());

                return false;
            }

            return verify(key, signedData, signature);
        }

        /**
         * Generates a PublicKey instance from a string containing the
         * Base64-encoded public key.
         *
         * @param encodedPublicKey Base64-encoded public key
         * @throws IOException
         */
        private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
            try {
                // The decoded bytes must be an X.509 SubjectPublicKeyInfo. A bad spec is rethrown
                // as IOException so the caller treats it as a failed check.
                byte[] decodedKey = Base64.decode(encodedPublicKey,Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                // "RSA" is guaranteed to be available.
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String msg = "Invalid key specification: " + e;
                Log.w(TAG, msg);
                throw new IOException(msg);
            }
        }

        /**
         * Verifies that the signature from the server matches the computed
         * signature on the data.  Returns true if the data is correctly signed.
         *
         * @param publicKey public key associated with the developer account
         * @param signedData signed data from server
         * @param signature server signature
         * @return true if the data and signature match
         */
        private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
            byte[] signatureBytes;
            try {
                // Malformed Base64 in the signature counts as a failed check, not an exception.
                signatureBytes = Base64.decode(signature,Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Base64 decoding failed.");
                return false;
            }
            try {
                Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
                sig.initVerify(publicKey);
                // getBytes uses the platform default charset, which is UTF-8 on Android, and must
                // match the bytes that were signed.
                sig.update(signedData.getBytes());
                if (!sig.verify(signatureBytes)) {
                    Log.w(TAG, "Signature verification failed...");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                // "RSA" is guaranteed to be available.
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e(TAG, "Signature exception.");
            }
            // Invalid key and signature errors fall through to false; only a missing algorithm
            // throws.
            return false;
        }
    }
