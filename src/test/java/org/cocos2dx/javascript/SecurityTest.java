/*
 * Tests Security.verifyPurchase with a 2048-bit RSA key pair made in the test. A SHA1withRSA
 * signature over the exact purchase JSON must pass, and the same signature over changed JSON must
 * fail. A key string that does not decode to an X.509 key must raise IOException.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void aGenuineSignaturePassesAndAChangedPurchaseFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"gems\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the signature and key on one line each; getEncoded on an RSA public key
        // gives the X.509 form that verifyPurchase must decode.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, json, signature));
        // Only the product id differs, so a pass here would mean the signature is not tied to the
        // JSON bytes.
        assertFalse(Security.verifyPurchase(publicKey, "{\"productId\":\"coins\"}", signature));
    }

    @Test(expected = IOException.class)
    public void aKeyThatIsNotBase64X509Throws() throws IOException {
        Security.verifyPurchase("bm90IGEga2V5", "{}", "c2ln");
    }
}
