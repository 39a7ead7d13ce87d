// Stand-in for JAI's com.sun.media.jai.codec.ImageCodec (JAI codecs, not served): encoders that
// hand the image on to javax.imageio, with the TIFF extra fields written as TIFF tags.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;

public class ImageCodec {

    /**
     * Unlike JAI, which returns null for an unknown codec name, this always returns an encoder; an
     * unknown format fails later as an IOException from encode.
     */
    public static ImageEncoder createImageEncoder(final String format, final OutputStream out, final ImageEncodeParam param) {
        return new ImageEncoder() {
            @Override
            public void encode(RenderedImage image) throws IOException {
                Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
                if (!writers.hasNext()) {
                    throw new IOException("No image writer for " + format);
                }
                ImageWriter writer = writers.next();
                ImageWriteParam writeParam = writer.getDefaultWriteParam();
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), writeParam);
                // The compression set on a TIFFEncodeParam is never read here, unlike JAI, which
                // applies it.
                if (param instanceof TIFFEncodeParam && ((TIFFEncodeParam) param).getExtraFields() != null) {
                    TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
                    for (TIFFField field : ((TIFFEncodeParam) param).getExtraFields()) {
                        // JAI reads only the first count entries of a rational array; javax wants exactly count.
                        Object data = field.data instanceof long[][] ? Arrays.copyOf((long[][]) field.data, field.count) : field.data;
                        directory.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(
                                BaselineTIFFTagSet.getInstance().getTag(field.tag), field.type, field.count, data));
                    }
                    metadata = directory.getAsMetadata();
                }
                try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                    writer.setOutput(stream);
                    writer.write(null, new IIOImage(image, null, metadata), writeParam);
                } finally {
                    writer.dispose();
                }
            }
        };
    }
}
