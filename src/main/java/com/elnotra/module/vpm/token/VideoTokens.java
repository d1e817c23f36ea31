/*
 * Produces and checks signed X-videoToken header values. computeSignature hashes with MD5 a string
 * built from ts, app, login and a key assembled from shifted, Base64-encoded byte parts.
 * validateHeader parses a header, matches its login and hands off to validateToken, which checks
 * the timestamp window and compares signatures. validateAndSet stores the outcome in the shared
 * static validated flag that isValidated reads.
 */
package com.elnotra.module.vpm.token;

import android.util.Base64;
import android.util.Log;

import com.elnotra.module.vpm.renderer.KeyParts;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

/*
 * Generate and validate tokens used for the X-videoToken request header.
 */
public class VideoTokens
{
    private static final String TAG = VideoTokens.class.getName();

    private static final char[] HEX_DIGITS =
        new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static byte[] keyBytes = new byte[]{
        'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'
    };

    /**
     * Set only by validateAndSet after a successful check; a failed check leaves the earlier value
     * in place.
     */
    static boolean validated=false;
    static boolean loggingEnabled=false;

    /**
     * Returns null when the input cannot be decoded; decoded bytes become text in the platform
     * default charset.
     */
    private static String decodeBase64(String s)
    {
        String encoded=null;
        try
        {
            encoded=new String(Base64.decode(s, Base64.DEFAULT));
        }
        catch(Exception e)
        {
        }
        return encoded;
    }

    public static String computeSignature(String app, String login, long ts)
    {
        // Both indexes fall in 0..19 and move the split points of the key; for ts 2,160,007,000
        // the day count 25 gives day_index 5 and the second count 2,160,007 gives second_index 7.
        int day_index=(int)(((ts/(24*60*60*1000))%20));
        int second_index=(int)((ts/1000)%20);

        byte[] seedString=keyBytes;

        byte[][] seedPartsBy12={seedString, KeyParts.secondPart, KeyParts.thirdPart, KeyParts.fourthPart, KeyParts.fifthPart,
            KeyParts.sixthPart, KeyParts.seventhPart, KeyParts.eighthPart, KeyParts.ninthPart, KeyParts.tenthPart};
        String result = assembleKey( seedPartsBy12);

        // The key is cut into three pieces, interleaved with ts twice, the lowercased app and the
        // lowercased login; with indexes 5 and 7 the cuts are [0,15), [15,27) and [27,end), so the
        // key needs at least 53 characters for the largest indexes.
        StringBuilder sb=new StringBuilder();

        sb.append(ts);
        sb.append(result.substring(0, day_index+10));
        sb.append(app.toLowerCase(Locale.ROOT));
        sb.append(result.substring(10+day_index, 10+day_index+5+second_index));
        sb.append(ts);
        sb.append(result.substring(10+day_index+5+second_index));
        sb.append(login.toLowerCase(Locale.ROOT));

        String utf8Str=sb.toString();
        char[] digestHexChars=null;
        try
        {
            // getBytes uses the platform default charset, so signer and verifier must share it for
            // non-ASCII app or login values.
            byte[] input=utf8Str.getBytes();
            MessageDigest md=MessageDigest.getInstance("MD5");
            byte[] digest=md.digest(input);
            digestHexChars=toHex(digest);
        }
        catch (Exception e) {
            Log.w(TAG, "Failed exception e:"+e, e);
            return null;
        }
        return new String(digestHexChars);
    }

    /**
     * Parts are copied first so shifting never alters the shared source arrays; byte j of part i
     * is raised by i+j with byte wraparound (part 2, byte 3 gains 5), read as UTF-8,
     * Base64-decoded, stripped of '@' and joined with single spaces.
     */
    private static String assembleKey(byte[][] sparts)
    {
        StringBuffer sb=new StringBuffer();
        byte[][] seedParts=new byte[sparts.length][];
        for(int i=0; i<sparts.length; i++)
        {
            seedParts[i]=Arrays.copyOf(sparts[i], sparts[i].length);
        }

        for (int i = 0; i < seedParts.length; i++)
        {
            int len=seedParts[i].length;
            byte[] seedPart=seedParts[i];
            for (int j = 0; j<len; j++)
            {
                byte currentByte=seedPart[j];
                byte newByte=(byte) (currentByte+i+j);
                seedPart[j]=newByte;
            }
            String seedString=toUtf8String(seedPart);
            if (null!=seedString)
            {
                String encoded=decodeBase64(seedString);
                sb.append(encoded.replace("@", ""));
                if (i<seedParts.length-1)
                {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    public static void setLoggingEnabled(boolean loggingEnabled)
    {
        VideoTokens.loggingEnabled=loggingEnabled;
    }

    public static boolean isValidated()
    {
        return validated;
    }

    public static boolean validateHeader(String header, String login)
    {
        String app=null;
        String sig=null;
        long tsval=-1;
        String loginFromHeader=null;

        // Blank fields and fields without '=' are skipped; keys and values are trimmed and
        // lowercased, and a repeated key keeps its last value.
        String[] fields=header.split(";");
        for(String field:fields)
        {
            if (field.trim().length()==0)
            {
                continue;
            }
            int pos=field.indexOf("=");
            if (pos==-1)
            {
                continue;
            }
            String key=field.substring(0, pos).trim().toLowerCase(Locale.ROOT);
            String value=field.substring(pos+1).trim().toLowerCase(Locale.ROOT);
            if (key.equalsIgnoreCase("app"))
            {
                app=value;
            }
            if (key.equalsIgnoreCase("ts"))
            {
                try
                {
                    // An absent or unparsable ts stays -1, which validateToken rejects as expired.
                    tsval=Long.parseLong(value);
                } catch (Exception e) {}
            }
            if (key.equalsIgnoreCase("sig"))
            {
                sig=value;
            }
            if (key.equalsIgnoreCase("login"))
            {
                loginFromHeader=value;
            }
        }

        if (login == null)
        {
            System.out.println("validateVideoTokenHeader failed loginCheck null");
            return false;
        }

        if(loginFromHeader==null)
        {
            System.out.println("validateVideoTokenHeader failed login null");
            return false;
        }

        // The comparison ignores case and surrounding whitespace because the header value was
        // lowercased above.
        if (!login.trim().toLowerCase(Locale.ROOT).equals(loginFromHeader))
        {
            System.out.println("validateVideoTokenHeader failed login mismatch");
            return false;
        }

        return validateToken(app, loginFromHeader, tsval, sig);
    }

    public static boolean validateToken(String app, String login, long ts, String sig)
    {
        boolean valid=false;
        if (app==null||sig==null||login==null)
        {
            System.out.println("validateVideoToken failed: null fields");
            return false;
        }
        final long now=System.currentTimeMillis();
        // ts is an expiry time, so it must lie between now and now plus the ttlMillis-based bound
        // that getVideoToken in VideoToken2 stays within.
        if (ts<now)
        {
            System.out.println("validateVideoToken failed: expired "+ts);
            return false;
        }
        if (ts>now+Math.min(TokenConfig.ttlMillis, 7*TokenConfig.ttlMillis))
        {
            System.out.println("validateVideoToken failed: invalid "+ts);
            return false;
        }
        String computedSig=VideoTokens.computeSignature(app, login, ts);
        // Both sides are lowercased before the byte comparison, so uppercase hex from toHex
        // matches a lowercased header value.
        if (computedSig!=null&&MessageDigest.isEqual(
                computedSig.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8),
                sig.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)))
        {
            valid=true;
        }
        else
        {
            System.out.println("sig check failed app:"+app+" login:"+login+" ts:"+ts+" sig:"+sig);
        }
        return valid;
    }

    public static boolean validateAndSet(boolean enabled, String loginToMatch, String header)
    {
        if (VideoTokens.validateHeader(header, loginToMatch) == true)
        {
            // validated takes the value of enabled, so a successful call with false clears it.
            validated=enabled;
            return true;
        }
        return false;
    }

    private static char[] toHex(byte[] buf)
    {
        int len=buf.length;
        // Each byte becomes two uppercase hex digits, high nibble first: 0xA7 gives 'A' then '7',
        // so a 16-byte MD5 digest yields 32 characters.
        char[] out = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++)
        {
            out[j++] = HEX_DIGITS[(0xF0&buf[i])>>>4];
            out[j++] = HEX_DIGITS[0x0F&buf[i]];
        }
        return out;
    }

    private static String toUtf8String(byte[] input)
    {
        String s=null;
        try
        {
            s=new String(input, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return s;
    }
}
