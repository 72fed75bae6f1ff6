/*
 * Provides small byte helpers for reading bytes as unsigned values and reversing an array in
 * place.
 */
package band.mawi.android.bluetooth.source;

class ByteUtils {

    private static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    static int toUnsigned(byte b) {
        // Masking undoes sign extension, so -128..-1 become 128..255; (byte) 0xF0, which is -16,
        // gives 240.
        return b & 0xFF;
    }

    static int[] toUnsignedArray(byte[] bytes) {
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = toUnsigned(bytes[i]);
        }
        return result;
    }

    static byte[] reverse(byte[] array) {
        // The input array itself is reversed and returned; only a null input yields a new, empty
        // array.
        if (array == null) {
            return new byte[]{};
        }
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }


}
