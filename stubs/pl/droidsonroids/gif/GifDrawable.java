package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder cannot load here. It shows
 * the GIF's first frame (decoded by BitmapFactory) and does not animate; getDuration() is read from
 * the GIF bytes: the sum of the frame delays in the Graphic Control Extensions, in milliseconds.
 */
public class GifDrawable extends BitmapDrawable {

    private final int duration;
    private int loopCount;

    public GifDrawable(byte[] bytes) throws IOException {
        super(decodeFirstFrame(bytes));
        this.duration = readDuration(bytes);
    }

    public int getDuration() {
        return duration;
    }

    public void setLoopCount(int loopCount) {
        // The real drawable applies this count to its animation; here it is stored and never read.
        this.loopCount = loopCount;
    }

    /**
     * The first frame is already shown and there are no further frames to play.
     */
    public void start() {
    }

    private static Bitmap decodeFirstFrame(byte[] bytes) throws IOException {
        // A non-GIF throws a plain IOException here, whereas the real class throws GifIOException,
        // its subclass.
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF could not be decoded");
        }
        return bitmap;
    }

    /**
     * Walks the GIF blocks and adds up each Graphic Control Extension's delay (hundredths of a
     * second) times 10. A truncated file gives the sum of the delays read so far.
     */
    private static int readDuration(byte[] b) {
        int total = 0;
        // header (6) and logical screen descriptor (7)
        int pos = 13;
        if (b.length < pos) {
            return 0;
        }
        int screenFlags = b[10] & 0xff;
        if ((screenFlags & 0x80) != 0) {
            pos += 3 * (1 << ((screenFlags & 0x07) + 1));
        }
        while (pos < b.length) {
            int block = b[pos] & 0xff;
            if (block == 0x21) {
                // extension: introducer, label, then sub-blocks
                if (pos + 1 >= b.length) {
                    break;
                }
                int label = b[pos + 1] & 0xff;
                pos += 2;
                if (label == 0xf9 && pos + 4 < b.length) {
                    // block size, flags, delay (2 bytes, little-endian), transparent index
                    total += ((b[pos + 2] & 0xff) | ((b[pos + 3] & 0xff) << 8)) * 10;
                }
                pos = skipSubBlocks(b, pos);
            } else if (block == 0x2c) {
                // image descriptor: separator, 8 bytes of position and size, flags
                if (pos + 9 >= b.length) {
                    break;
                }
                int imageFlags = b[pos + 9] & 0xff;
                pos += 10;
                if ((imageFlags & 0x80) != 0) {
                    pos += 3 * (1 << ((imageFlags & 0x07) + 1));
                }
                // LZW minimum code size, then the image data sub-blocks
                pos = skipSubBlocks(b, pos + 1);
            } else {
                // 0x3b trailer, or anything unknown: no more frames can be read
                break;
            }
        }
        return total;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (pos < b.length) {
            int size = b[pos] & 0xff;
            pos += 1 + size;
            if (size == 0) {
                break;
            }
        }
        return pos;
    }
}
