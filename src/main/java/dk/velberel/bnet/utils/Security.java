/*
 * Keeps an RSA key pair per alias in the Android Keystore and uses it to turn strings into Base64
 * ciphertext and back. encryptString uses the public key from the alias's certificate and first
 * calls createNewKeys if the alias has no entry yet; decryptString uses the private key of the
 * same alias. getInstance hands out one shared instance, which holds the loaded KeyStore. Most
 * failures show a Toast and end in a null result instead of throwing.
 */
package dk.velberel.bnet.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class Security {
    /**
     * Created lazily by getInstance. The public constructor can still build further instances, and
     * each one loads its own keystore.
     */
    private static Security self;
    private       KeyStore  keyStore;
    private final Context   mContext;

    /**
     * Only the first call creates the instance, so the Context passed on later calls is ignored
     * and the first Context is used for toasts and key generation.
     */
    public static Security getInstance(Context context) {
        if (self == null) {
            self = new Security(context);
        }
        return self;
    }

    public Security(Context context) {
        mContext = context;
        initStore();
    }

    private void initStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with a null parameter before entries can be read. If
            // this fails, keyStore stays null or unloaded, and later calls end in their catch
            // blocks.
            keyStore.load(null);

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void createNewKeys(String alias) {
        try {
            // Keys are only generated for an unknown alias, so repeated calls never replace an
            // existing pair, which would make earlier ciphertext undecryptable.
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end   = Calendar.getInstance();
                // The self-signed certificate is valid from now until one year from now.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext).setAlias(alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime()).setEndDate(end.getTime())
                        .build();
                // With the AndroidKeyStore provider, the generated pair is stored under the alias
                // inside the keystore. That is why the return value of generateKeyPair is not
                // kept: callers fetch the entry by alias.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                generator.generateKeyPair();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, CommonHelpers.startBuilder("Exception ").append(e.getMessage()).append(" occured").toString(),
                           Toast.LENGTH_LONG).show();
            Log.getStackTraceString(e);
        }
    }

    public String decryptString(String alias, String cipherText) {
        try {
            // Reloads the store before each read.
            initStore();
            // An unknown alias gives a null entry, so getPrivateKey throws; the catch then shows
            // the toast and the method returns null.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            Cipher                   cipher          = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(
                    cipherText,
                    Base64.DEFAULT)),
                                                                        cipher);
            // The plaintext length is not known in advance, so bytes are collected one at a time
            // and then copied into an array.
            ArrayList<Byte>   decryptedBytes    = new ArrayList<>();
            int               value;
            while ((value = cipherInputStream.read()) != -1)
                decryptedBytes.add((byte) value);

            byte[] dataBytes  = new byte[decryptedBytes.size()];
            int    indexCount = 0;
            for (Byte i : decryptedBytes) {
                dataBytes[indexCount++] = i;
            }
            // Decodes as UTF-8 to match the encoding used by encryptString.
            return new String(dataBytes, 0, dataBytes.length, "UTF-8");
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.login_biometrics_error_prompt_not_authenticated),
                           Toast.LENGTH_LONG).show();

            Log.getStackTraceString(e);
        }
        return null;
    }

    public String encryptString(String alias, String initText) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            // A missing key is created on demand and the entry is read again. If generation
            // failed, createNewKeys has already shown a toast and null is returned here.
            if (privateKeyEntry == null) {
                createNewKeys(alias);
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                if (privateKeyEntry == null) return null;
            }
            // Empty text returns null, even after a key may have just been created. A null
            // initText throws here and goes to the catch.
            if (initText.isEmpty()) return null;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            ByteArrayOutputStream outputStream       = new ByteArrayOutputStream();
            CipherOutputStream    cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(initText.getBytes("UTF-8"));
            // Closing runs the cipher's final step; without it the RSA block is never written to
            // outputStream.
            cipherOutputStream.close();
            byte[] vals = outputStream.toByteArray();
            // DEFAULT adds line breaks, which the DEFAULT decode in decryptString accepts.
            return Base64.encodeToString(vals, Base64.DEFAULT);

        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.login_biometrics_error_prompt_not_authenticated),
                           Toast.LENGTH_LONG).show();
            Log.getStackTraceString(e);
        }
        return null;
    }

}
