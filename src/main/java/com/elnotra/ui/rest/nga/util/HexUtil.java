package com.elnotra.ui.rest.nga.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtil {

    /**
     * Returns null instead of throwing when the string has an odd length or a non-hex character.
     */
    public static byte[] decodeHex( String hexStr ) {
        try {
            return Hex.decodeHex( hexStr.toCharArray() );
        } catch ( DecoderException e ) {
            return null;
        }
    }

    public static String encodeHexString( byte[] byteArray ) {
        // Passing false selects uppercase digits, so a byte 0x0A gives "0A".
        return new String( Hex.encodeHex( byteArray, false ) );
    }
    
    public static String encodeHexString( byte[] byteArray, int offset, int length ) {
    	// offset plus length must lie within the array, or arraycopy throws
    	// IndexOutOfBoundsException.
    	byte[] subArray = new byte[ length ]; 
    	System.arraycopy( byteArray, offset, subArray, 0, length );
    	
    	return encodeHexString( subArray );
    }

    /**
     * Encodes a subset of a byte array as a string with values separated by the
     * optional delim string. ie: if delim == ',', then the output would look
     * like DE,AD,BE,EF
     * 
     * @param byteArray
     * @param offset
     *            (in bytes)
     * @param length
     *            (in bytes)
     * @param delim
     * @return byteString
     */
    public static String encodeHexString( byte[] byteArray, int offset, int length, String delim ) {
        byte[] subArray = new byte[ length ];
        System.arraycopy( byteArray, offset, subArray, 0, length );

        return encodeHexString( subArray, delim );
    }

    /**
     * Encodes a byte array as a string with values separated by the optional
     * delim string. ie: if delim == ',', then the output would look like
     * DE,AD,BE,EF
     * 
     * @param byteArray
     * @param delim
     * @return byteString
     */
    public static String encodeHexString( byte[] byteArray, String delim ) {
        StringBuilder sb = new StringBuilder();
        // A null or empty array gives an empty string.
        if ( null == byteArray || byteArray.length == 0 ) {
            return sb.toString();
        }

        char[] hexChars = encodeHexString( byteArray ).toCharArray();

        // Walks two hex characters per byte and puts delim before every pair except the first. A
        // null delim just joins the pairs, so {0xDE, 0xAD} gives "DEAD".
        for ( int i = 0; i < hexChars.length - 1; i += 2 ) {
            if ( null != delim && i != 0 && i % 2 == 0 ) {
                sb.append( delim );
            }

            sb.append( hexChars[ i ] );
            sb.append( hexChars[ i + 1 ] );
        }
        return sb.toString();
    }
}
