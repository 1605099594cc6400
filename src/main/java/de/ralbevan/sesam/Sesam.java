/*
 * Derives a site password from a domain name, a master password and a profile. The two public
 * entry points differ only in where status text goes: the Activity variant posts it to a TextView
 * and toggles a progress bar on the UI thread, the Context variant prints it. Both run sesam,
 * which feeds domain name plus master password to PBKDF2 with salt, iteration count and key size
 * from Settings, turns the key into a positive BigInteger and writes that number out in the
 * profile's alphabet. On an I/O or key derivation error the result is an empty string.
 */
package de.ralbevan.sesam;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.Profil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Sesam
{
    /**
     * Blocks for the whole derivation; MainActivity calls it on an io thread, which is why every
     * view change goes through runOnUiThread.
     */
    public static String getPasswordSesam(Activity activity, String masterpwd, Domain domain, Profil profil, ProgressBar progressBar, TextView detail)
    {
        setVisible(activity, progressBar, true);
        String pw = sesam(activity, masterpwd, domain, profil, t -> setDetails(activity, detail, t));
        setVisible(activity, progressBar, false);
        return pw;
    }

    public static String getPasswordSesam(Context context, String masterpwd, Domain domain, Profil profil)
    {
        return sesam(context, masterpwd, domain, profil, System.out::println);
    }

    private static String sesam(Context context, String masterpwd, Domain domain, Profil profil, StatusLogger logger)
    {
        // Stays empty when an exception is caught below, and that empty string is then returned.
        String pw = "";
        try (ByteArrayOutputStream bout = new ByteArrayOutputStream())
        {
            Settings settings = new Settings(context);

            logger.onStatus("importing settings...");
            // The domain name comes first, then the master password, with nothing in between.
            char[] combination = (domain.getName() + masterpwd).toCharArray();
            byte[] salt = getSalt(settings);
            int iterations = settings.getIterations();
            int hashbitsize = settings.getHashBitSize();

            logger.onStatus("domain + master password will be hashed...");
            byte[] passwordasbytes = pbkdf2(combination, salt, iterations, hashbitsize);

            logger.onStatus("to BigInteger...");
            // leading zero byte keeps the resulting BigInteger positive
            byte[] BigIntegerImportable = new byte[1];
            // new BigInteger(byte[]) reads big-endian two's complement, so a key whose first byte
            // is 0x80 or higher would otherwise be negative and convert_bytes_to_password would
            // produce no characters.
            BigIntegerImportable[0] = 0x00;
            bout.write(BigIntegerImportable);
            bout.write(passwordasbytes);

            BigInteger passwordAsNumber = new BigInteger(bout.toByteArray());

            logger.onStatus("put password together");
            // The alphabet is the settings' base characters followed by the profile's special
            // characters; order matters because each digit indexes into it.
            String charset_of_password = settings.getPasswordCharactersWithoutSpecial() + profil.getSonderzeichen();
            pw = convert_bytes_to_password(passwordAsNumber, profil.getLength(), charset_of_password);

            logger.onStatus("done");
        }
        catch( IOException | CannotPerformOperationException e1 )
        {
            e1.printStackTrace();
            logger.onStatus(e1.getMessage());
        }
        return pw;
    }

    private static byte[] pbkdf2(char[] combination, byte[] salt, int iterations, int bitsize) throws CannotPerformOperationException
    {
        try
        {
            PBEKeySpec pbekeyspec = new PBEKeySpec(combination, salt, iterations, bitsize);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return secretKeyFactory.generateSecret(pbekeyspec).getEncoded();
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new CannotPerformOperationException("Hash algorithm not supported.", e);
        }
        catch( InvalidKeySpecException e )
        {
            throw new CannotPerformOperationException("Invalid key spec.", e);
        }
    }


    private static byte[] getSalt(Settings settings)
    {
        // The salt text is UTF-8 encoded and then Base64 encoded, and the bytes of that Base64
        // text are what PBKDF2 gets as salt.
        return Base64.encodeBase64(settings.getSalt().getBytes(StandardCharsets.UTF_8));
    }

    private static String convert_bytes_to_password(BigInteger passwordAsNumber, int length, String characters)
    {
        String out = "";
        BigInteger chars_count = BigInteger.valueOf(characters.length());

        // Takes base-n digits from the least significant end, one character per digit, and stops
        // at zero or at the wanted length, so the result can be shorter. With 23, alphabet "abc"
        // and length 4: 23 mod 3 = 2 gives c, 7 mod 3 = 1 gives b, 2 mod 3 = 2 gives c, then the
        // number is 0 and "cbc" is returned.
        while( passwordAsNumber.compareTo(BigInteger.ZERO) == 1 && out.length() < length )
        {
            BigInteger pos = passwordAsNumber.mod(chars_count);
            int position = pos.intValue();
            passwordAsNumber = passwordAsNumber.divide(chars_count);
            out += characters.charAt(position);
        }

        return out;
    }

    private static void setDetails(Activity activity, TextView detail, String text)
    {
        activity.runOnUiThread(() -> detail.setText(text));
    }

    private static void setVisible(Activity activity, ProgressBar progressBar, boolean b)
    {
        activity.runOnUiThread(() -> progressBar.setVisibility(b ? View.VISIBLE : View.GONE));
    }

    public static class CannotPerformOperationException extends Exception
    {
        public CannotPerformOperationException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }
}
