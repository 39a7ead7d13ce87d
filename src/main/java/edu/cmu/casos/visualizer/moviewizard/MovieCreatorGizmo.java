/*
 * Records a video file from a stream of images on its own thread, using Xuggler. startUp opens the
 * container and a YUV420P encoder through initializeOutput, sets the running flag and starts the
 * thread, and a subclass's run loops calling encodeImage while isRunning is true. shutDown clears
 * the flag and joins the thread, so the frame in progress completes before closeStreams writes the
 * trailer and closes everything; encoding and closing therefore never overlap.
 */
package edu.cmu.casos.visualizer.moviewizard;

import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IPacket;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IRational;
import com.xuggle.xuggler.IStream;
import com.xuggle.xuggler.IStreamCoder;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.video.ConverterFactory;
import com.xuggle.xuggler.video.IConverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class MovieCreatorGizmo extends Thread {

    /**
     * Volatile because shutDown writes it on the caller's thread while run reads it on this one.
     */
    private volatile boolean isRunning = false;
    private IContainer outContainer;
    private IStream outStream;
    private IStreamCoder outStreamCoder;
    /**
     * -1 marks that no frame has been encoded yet; the first frame's time becomes zero.
     */
    private long firstTimeStamp = -1;
    private int bitRate = (int) 1e6;
    private int bitRateTolerance = 9000;
    private int numPicturesInGroupOfPictures = 5;

    public void initializeOutput(int width, int height, String outfilename) {
        // YUV420P stores colour at half resolution in both directions, so width and height are
        // made even; 801 by 601 becomes 800 by 600.
        if (width % 2 == 1) {
            --width;
        }
        if (height % 2 == 1) {
            --height;
        }

        // Swallows the native library's console output while the container is created
        OutputStream output = new OutputStream() {
            @Override
            public void write(int arg0) throws IOException {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
            }

            @Override
            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);

            }
        };
        PrintStream ps = new PrintStream(output, true);
        PrintStream old = System.err;
        System.setErr(ps);

        // Nine frames per second; the time base set below is its inverse, 1/9 second.
        IRational frameRate = IRational.make(9, 1);
        outContainer = IContainer.make();
        // Restored right after the container is created, so later errors print normally.
        System.setErr(old);

        if (outContainer.open(outfilename, IContainer.Type.WRITE, null) < 0) {
            throw new RuntimeException("could not open output file");
        }

        // The codec is guessed from the output file name's extension.
        ICodec outStreamCodec = ICodec.guessEncodingCodec(null, null, outfilename, null, ICodec.Type.CODEC_TYPE_VIDEO);

        if (outStreamCodec == null) {
            throw new RuntimeException("could not guess a codec");
        }

        outStream = outContainer.addNewStream(outStreamCodec);
        outStreamCoder = outStream.getStreamCoder();
        outStreamCoder.setNumPicturesInGroupOfPictures(numPicturesInGroupOfPictures);
        outStreamCoder.setCodec(outStreamCodec);
        outStreamCoder.setBitRate(bitRate);
        outStreamCoder.setBitRateTolerance(bitRateTolerance);
        outStreamCoder.setPixelType(IPixelFormat.Type.YUV420P);
        outStreamCoder.setHeight(height);
        outStreamCoder.setWidth(width);
        // Fixed-quality mode, with global quality set to 0.
        outStreamCoder.setFlag(IStreamCoder.Flags.FLAG_QSCALE, true);
        outStreamCoder.setGlobalQuality(0);
        outStreamCoder.setFrameRate(frameRate);
        outStreamCoder.setTimeBase(IRational.make(frameRate.getDenominator(), frameRate.getNumerator()));

        int error = outStreamCoder.open(null, null);
        if (error < 0) {
            throw new RuntimeException("could not open input decoder");
        }

        // The header must be written after the coder is opened and before any packet.
        error = outContainer.writeHeader();
        if (error < 0) {
            throw new RuntimeException("could not write file header");
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void startUp(int width, int height, String outfilename) {
        initializeOutput(width, height, outfilename);

        // Set only after the output is open; initializeOutput throws on failure, so run never
        // starts without an encoder.
        isRunning = true;

        start();
    }

    public void shutDown() {
        isRunning = false;

        // Waits for run() to finish the frame it is encoding before the streams are closed
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt status; the streams are still closed afterwards.
            Thread.currentThread().interrupt();
        }

        closeStreams();

        System.out.println("Done");
    }

    @Override
    public abstract void run();

    /**
     * An image already of the target type is returned unchanged, while any other image is copied
     * into a new image trimmed to even width and height.
     */
    public static BufferedImage convertToType(BufferedImage sourceImage, int targetType) {
        BufferedImage image;

        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        if (width % 2 == 1) {
            --width;
        }
        if (height % 2 == 1) {
            --height;
        }

        // if the source image is already the target type, return the source image
        if (sourceImage.getType() == targetType) {
            image = sourceImage;
        } // otherwise create a new image of the target type and draw the new image
        else {
            image = new BufferedImage(width, height, targetType);
            image.getGraphics().drawImage(sourceImage, 0, 0, null);
        }

        return image;
    }

    public void closeStreams() {
        //Write the trailer data to the video container
        int error = outContainer.writeTrailer();

        //Close and flush all pending operations
        outContainer.close();
        outStreamCoder.close();

        // The error is checked only after both closes, so the container and coder are closed even
        // when the trailer fails.
        if (error < 0) {
            throw new RuntimeException("Could not write trailer to output file");
        }
    }

    public void encodeImage(BufferedImage input) {
        input = convertToType(input, BufferedImage.TYPE_3BYTE_BGR);

        IPacket outPacket = IPacket.make();
        // Timestamps come from wall-clock time rather than a frame counter; a frame taken 250 ms
        // after the first gets 250000 microseconds, so playback follows real capture timing.
        long now = System.currentTimeMillis();

        if (firstTimeStamp == -1) {
            firstTimeStamp = now;
        }

        IConverter converter = null;
        try {
            converter = ConverterFactory.createConverter(input, IPixelFormat.Type.YUV420P);
        } catch (UnsupportedOperationException error) {
            System.out.println(error.getMessage());
            error.printStackTrace(System.out);
        }

        IVideoPicture convertedFrame = converter.toPicture(input, (now - firstTimeStamp) * 1000);
        convertedFrame.setQuality(0);
        // encode the video frame
        int error = outStreamCoder.encodeVideo(outPacket, convertedFrame, 0);

        if (error < 0) // trouble
        {
            throw new RuntimeException("could not encode video");
        }

        // if the packet is complete
        if (outPacket.isComplete()) {
            error = outContainer.writePacket(outPacket);

            if (error < 0) {
                throw new RuntimeException("could not save packet to container");
            }
        }
    }
}
