/*
 * Checks a purchase signature: verifyPurchase rejects empty input, builds an RSA public key from
 * the Base64 X.509 key text, and verifies the Base64 SHA1withRSA signature over the purchase JSON.
 * Decoding and algorithm errors are thrown to the caller, and BillingManager.isValidSignature
 * counts any of them as an invalid signature.
 */
package app.milarix.android.helpers.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class BillingSecurity {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws SignatureException, InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException {

        // Any empty input gives false without touching the crypto classes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);

        return verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // The key text must be Base64 of a DER X.509 SubjectPublicKeyInfo; anything else ends in
        // InvalidKeySpecException.
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);

        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initVerify(publicKey);
        // getBytes uses the platform default charset, UTF-8 on Android, which must match the bytes
        // that were signed.
        sig.update(signedData.getBytes());

        // False on mismatch; a malformed signature can throw SignatureException instead.
        return sig.verify(signatureBytes);
    }
}
