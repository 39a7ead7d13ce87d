package edu.cmu.casos.visualizer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a text in the lowest bit of each color byte of an image, so that a saved picture of the
 * visualizer also carries the view it shows. The text is stored as a 32-bit length followed by
 * its UTF-8 bytes; a lossless format (PNG) must be used to save the image.
 */
class Steganography {
    /** A copy of the image whose pixels are plain blue-green-red bytes. */
    static BufferedImage user_space(BufferedImage image) {
        // TYPE_3BYTE_BGR gives a DataBufferByte raster with one byte per color channel, which is
        // the layout bytes() and the bit writing depend on.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    /** Writes the text into an image made by user_space; a text too long for it is cut short. */
    static void add_text(BufferedImage image, String text) {
        byte[] pixels = bytes(image);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Each message byte takes 8 pixel bytes, and 4 message bytes hold the length. For example,
        // a 10x10 image has 300 bytes, which is room for 37 message bytes, so at most 33 text
        // bytes.
        int length = Math.min(data.length, pixels.length / 8 - 4);
        byte[] message = new byte[4 + length];
        for (int i = 0; i < 4; i++) {
            // The length is stored most significant byte first.
            message[i] = (byte) (length >>> (24 - 8 * i));
        }
        System.arraycopy(data, 0, message, 4, length);
        for (int bit = 0; bit < message.length * 8; bit++) {
            // Bits are taken most significant first, and message bit i goes into pixel byte i.
            int b = (message[bit / 8] >>> (7 - bit % 8)) & 1;
            pixels[bit] = (byte) ((pixels[bit] & 0xFE) | b);
        }
    }

    /** The text held by the image, or "" when it holds none. */
    static String decode(BufferedImage image) {
        // Any image type is first copied to the BGR layout that add_text wrote into.
        byte[] pixels = bytes(user_space(image));
        // 32 bytes are needed just for the length.
        if (pixels.length < 32) return "";
        int length = readByte(pixels, 0) << 24 | readByte(pixels, 1) << 16 | readByte(pixels, 2) << 8 | readByte(pixels, 3);
        // A length the image could not hold means no text was stored.
        if (length < 0 || length > pixels.length / 8 - 4) return "";
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) readByte(pixels, 4 + i);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static int readByte(byte[] pixels, int index) {
        int b = 0;
        for (int bit = 0; bit < 8; bit++) {
            // Reads bits most significant first, matching add_text.
            b = b << 1 | (pixels[index * 8 + bit] & 1);
        }
        return b;
    }

    private static byte[] bytes(BufferedImage image) {
        return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    }
}
