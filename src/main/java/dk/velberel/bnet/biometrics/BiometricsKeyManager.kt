/*
 * Wraps the Android Keystore for one AES key alias. generateSecretKey creates the key from a spec,
 * and getSecretKey loads it back by keyName. getCipher returns an uninitialized AES/CBC/PKCS7
 * cipher, which the caller initializes with that key. The spec's alias must equal keyName, and the
 * key must exist before getSecretKey is called.
 */
package dk.velberel.bnet.biometrics

import android.annotation.TargetApi
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

@TargetApi(23)
class BiometricsKeyManager(private var keyName: String) {
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }

    fun getSecretKey(): SecretKey {
        // Get the key from the key store
        return try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The Android Keystore must be loaded, with no parameters, before its entries can be
            // read.
            keyStore.load(null)
            // A missing alias gives null, which makes the cast throw; the catch then rethrows it
            // as IllegalStateException.
            keyStore.getKey(keyName, null) as SecretKey
        } catch (e: Exception) {
            throw IllegalStateException("KeyStore could not be initialized", e)
        }
    }

    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    fun getCipher(): Cipher {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)
    }
}
