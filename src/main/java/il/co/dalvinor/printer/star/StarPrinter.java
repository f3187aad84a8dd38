/*
 * Drives a Star printer through StarIOPort: it shows the printer status in a dialog, prints text
 * after a run of style, size, position and alignment command bytes, and prints a bitmap converted
 * into 24-row blocks of one-bit dots. GetStatus, PrintText and PrintBitmapImage each open their
 * own port with a 10000 timeout, pause 500 ms, read or write, and release the port in a finally
 * block, showing an AlertDialog when StarIOPort throws. Image printing goes through shared fields:
 * StarBitmap or ScallImage fill width, height and pixels, then getImageEscPosDataForPrinting turns
 * them into a cached command array, so StarBitmap must run first.
 */
package il.co.dalvinor.printer.star;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import il.co.dalvinor.R;

import java.util.ArrayList;

public class StarPrinter {
    /**
     * Used for the failure dialogs in PrintText and PrintBitmapImage and for the resource lookups
     * in print_byte_array; GetStatus uses its own context parameter instead.
     */
    private Context context;
    public StarPrinter(Context context) {
        this.context = context;

    }
    /**
     * Opens the port only long enough to read one StarPrinterStatus, then reports it in a dialog;
     * port failures become a dialog too, so nothing is thrown to the caller for them.
     */
    public void GetStatus(Context context,String portName,String portSettings) {
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, 10000);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            StarPrinterStatus status = port.retreiveStatus();
            // Chooses the dialog by the offline flag; only the second branch builds its message
            // from the paper and cover flags.
            if (status.offline == false) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setNegativeButton("Ok",null);
                AlertDialog alert2 = alert.create();
                alert2.setTitle("חיבור למדפסת");
                alert2.setMessage(context.getString(R.string.StarPrinter_status_offline_msg));
                alert2.show();
            } else {
                String msg = "Printer is offline";
                // Each true flag appends its own line, so with both set the message has three
                // lines.
                if (status.receiptPaperEmpty == true)
                    msg += "\nPaper is Empty";
                if (status.coverOpen == true)
                    msg += "\nCover is Open";
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setNegativeButton("Ok",null);
                AlertDialog alert2 = alert.create();
                alert2.setTitle("Printer");
                alert2.setMessage(msg);
                alert2.show();
            }
        } catch (StarIOPortException e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setNegativeButton("OK",null);
            AlertDialog alert2  = alert.create();
            alert2.setTitle(context.getString(R.string.StarPrinter_catch_title));
            alert2.setMessage(context.getString(R.string.StarPrinter_catch_msg));
            alert2.show();
        } finally {
            if (port != null) {
                try {
                    // Release errors are ignored so that the finally block never replaces the
                    // outcome already shown.
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
            }
        }
    }

    public enum Alignment {
        Left,
        Center,
        Right
    }

    /**
     * Shared by all instances; print_byte_array writes the same values back into them before each
     * use.
     */
    private static String portName = "BT:";
    private static String portSettings = "MINI";
    public void print_byte_array(String text, int hight, int lenght)
    {
        portName = "BT:";
        portSettings = "MINI";
        // The casts keep only the low eight bits of hight and lenght, which PrintText then packs
        // into one size byte.
        byte  heightMultiple = (byte)hight;
        byte  widthMultiple  =(byte) lenght;    // 1~6
        Alignment  mAlignment = Alignment.Right;   // Left, Center, Right

        // One output byte per char, so the printed bytes line up with the text positions.
        byte[] send3 = new byte[text.length()];
        String[] ascii_val = context.getResources().getStringArray(R.array.letter);
        int[] ascii_cod = context.getResources().getIntArray(R.array.ascii_cod);
        for(int i = 0;i<text.length();i++) {
            char character = text.charAt(i);
            int cod = -1;
            // Linear search of the letter array for the first entry equal to the character; its
            // index selects the byte from the parallel ascii_cod array.
            for (int j = 0; j < ascii_val.length; j++) {
                if (ascii_val[j].equals(String.valueOf(character))) {
                    cod = j;
                    break;
                }
            }
            // A character absent from the letter array is sent as its own code cut to eight bits,
            // e.g. 'A' gives 65 when no entry matches it.
            if(cod != -1){send3[i]= (byte)ascii_cod[cod];}
            else{send3[i] =(byte)character;}
        }

        // Text is printed with every style flag off, position 0 and right alignment.
        PrintText(portName, portSettings, false, false, false, false, heightMultiple, widthMultiple, 0, mAlignment, send3);
    }
    /**
     * Builds a settings prefix in a fixed order (reset pair, bold, underline, invert, strike,
     * size, position, alignment), then writes prefix, encoderter and a line feed to one port;
     * encoderter is sent as given, with no conversion.
     */
    public void PrintText(String portName, String portSettings, boolean boldProperties, boolean underlineProperties, boolean invertProperties, boolean strikeProperties, byte heightMultiple, byte widthMultiple, int position, Alignment mAlignment, byte[] encoderter) {
        ArrayList<Byte> list = new ArrayList<>();

        Byte b1 = 0x1b; Byte b2 = 0x40;

        AddRange(list, new Byte[] { b1, b2});

        Byte b3 = 0x1b; Byte b4 = 0x2d; Byte b5 = 0x00; Byte b6 = 0x31; Byte b7 = 0x30;

        // Bold switches its third byte between 0x31 and 0x30, while underline, invert and strike
        // below use 0x01 and 0x00.
        if (boldProperties == true) {
            b5 = b6;
        } else {
            b5 = b7;
        }
        AddRange(list, new Byte[] { b3, b4, b5 });

        Byte b8 = 0x1b; Byte b9 = 0x45; Byte b10 = 0x00; Byte b11 = 0x01; Byte b12 = 0x00;
        if (underlineProperties == true) {
            b10 = b11;
        } else {
            b10 = b12;
        }

        AddRange(list, new Byte[] { b8, b9, b10 });

        Byte b13 = 0x1b; Byte b14 = 0x7b; Byte b15 = 0x00; Byte b16 = 0x01; Byte b17 = 0x00;
        if (invertProperties == true) {
            b15 = b16;
        } else {
            b15 = b17;
        }

        AddRange(list, new Byte[] { b13, b14, b15 });

        Byte b18 = 0x1d; Byte b19 = 0x42; Byte b20 = 0x00; Byte b21 = 0x01; Byte b22 = 0x00;
        if (strikeProperties == true) {
            b20 = b21;
        } else {
            b20 = b22;
        }

        AddRange(list, new Byte[] { b18, b19, b20 });

        Byte b23 = 0x1d; Byte b24 = 0x21; Byte b25 = 0x00;

        // Height goes in the low nibble and width in the high nibble, e.g. height 2 and width 3
        // give 0x32.
        b25 = (byte)(heightMultiple | (widthMultiple << 4));
        AddRange(list, new Byte[] { b23, b24, b25 });

        Byte b26 = 0x1d; Byte b27 = 0x4c; Byte b28 = 0x00; Byte b29 = 0x00;

        // Position is split into low and high bytes, e.g. 300 gives 44 then 1.
        b28 = (byte)(position % 256);
        b29 = (byte)(position / 256);

        AddRange(list, new Byte[] { b26, b27, b28, b29 });

        Byte b30 = 0x1b; Byte b31 = 0x61; Byte b32 = 0x00;
        // Left, Center and Right map to 0x30, 0x31 and 0x32; the initial 0x00 is never sent, since
        // the switch covers all three enum values.
        switch (mAlignment) {
            case Left:
                b32 = 0x30;
                break;
            case Center:
                b32 = 0x31;
                break;
            case Right:
                b32 = 0x32;
                break;
        }
        AddRange(list, new Byte[] { b30, b31, b32 });

        byte[] spros = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            spros[i] = list.get(i).byteValue();
        }

        StarIOPort port = null;
        try {

            port = StarIOPort.getPort(portName, portSettings, 10000);

            try {

                Thread.sleep(500);

            } catch (InterruptedException e) {
            }

            // The prefix must be written before the text so that the settings apply to it.
            port.writePort(spros, 0, spros.length);
            port.writePort(encoderter, 0, encoderter.length);

            final byte[] FeedLine = {0x0a};
            port.writePort(FeedLine, 0, FeedLine.length);

            try {

                // Keeps the port open for 3000 ms after the last write before the finally block
                // releases it.
                Thread.sleep(3000);

            } catch (InterruptedException e) {
            }

        } catch (StarIOPortException e) {
            new AlertDialog.Builder(context)
                    .setTitle("Failure")
                    .setMessage("Failed to connect to printer :" + e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception ee) {
            // Any other exception from the write sequence gets the same dialog as a port failure.
            new AlertDialog.Builder(context)
                    .setTitle("Failure")
                    .setMessage("Failed to connect to printer :" + ee.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                }
            }
        }
    }

    /**
     * Appends in array order, which is how every command sequence here keeps its byte order.
     */
    public static void AddRange(ArrayList<Byte> list, Byte[] values) {
        for (int i = 0; i < values.length; i++)
            list.add(values[i]);
    }

    public void PrintBitmapImage(String portName, String portSettings, Resources resources, int id, int printhead_pixel) {
        StarIOPort port = null;
        // Loads and converts the image before the port is opened, which also clears the cached
        // command bytes so the new image is encoded.
        StarBitmap(BitmapFactory.decodeResource(resources, id), false, printhead_pixel);
        try {
            port = StarIOPort.getPort(portName, portSettings, 10000);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}

            byte[] commands = getImageEscPosDataForPrinting();
            port.writePort(commands, 0, commands.length);

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {}

        } catch (StarIOPortException e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setNegativeButton("Ok",null);
            AlertDialog alert2 = alert.create();
            alert2.setTitle("Failure");
            alert2.setMessage("Failed to connect to printer");
            alert2.show();
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {}
            }
        }
    }
    private int height;
    private int width;
    private int pixels[];
    /**
     * Fills width, height and pixels from bm, scaling it down first when it is wider than
     * printhead_pixel; compressionFlg is not read.
     */
    public void StarBitmap(Bitmap bm, boolean compressionFlg, int printhead_pixel) {
        if (bm.getWidth() > printhead_pixel) {
            ScallImage(bm, printhead_pixel);
        } else {
            this.height = bm.getHeight();
            this.width = bm.getWidth();
            this.pixels = new int[this.width * this.height];

            for (int y = 0; y < this.height; y++) {
                for (int x = 0; x < this.width; x++) {
                    this.pixels[this.PixelIndex(x, y)] = bm.getPixel(x, y);
                }
            }
        }

        // Clears the cache so the next getImageEscPosDataForPrinting call rebuilds from these
        // pixels.
        imageData = null;
    }
    /**
     * Row-major index, e.g. with width 100 the pixel (5, 2) is at 205.
     */
    private int PixelIndex(int x, int y)
    {
        return (y * width) + x;
    }
    public void ScallImage(Bitmap bm, int printhead_pixel) {
        int bitmap_x = bm.getWidth();
        int bitmap_y = bm.getHeight();
        int print_x = printhead_pixel;
        // Keeps the aspect ratio with integer division, e.g. an 800x600 image at 384 dots becomes
        // 384x288.
        int print_y = print_x * bitmap_y / bitmap_x;

        Bitmap bitmap = Bitmap.createScaledBitmap(bm, print_x, print_y, false);

        this.height = bitmap.getHeight();
        this.width  = bitmap.getWidth();
        this.pixels = new int[this.width * this.height];

        for (int y = 0; y < this.height; y++) {
            for(int x = 0; x < this.width; x++) {

                this.pixels[this.PixelIndex(x, y)] = bitmap.getPixel(x, y);
            }
        }
    }
    private byte[] imageData;
    /**
     * Returns the cached array when present; otherwise packs the pixels MSB-first into rows of
     * widthBytes bytes, grouped into blocks of 24 rows, each block framed by header and trailer
     * bytes.
     */
    public byte[] getImageEscPosDataForPrinting() {

        // if image data is already computed, return
        if(imageData != null) {

                return imageData;
        }

        // Rounds up to whole bytes, e.g. width 100 gives 13.
        int widthBytes = width / 8;

        if(width % 8 != 0) {

            widthBytes++;
        }

        // Number of padding bits in the last byte of each row, e.g. 13 * 8 - 100 = 4.
        int widthAddition = widthBytes * 8 - width;

        ArrayList<Byte> list = new ArrayList<Byte>();

        Byte b0 = 0x1b;
        Byte b1 = 0x40;

        Byte b2 = 0x1b;
        Byte b3 = 0x58;
        Byte b4 = 0x32;
        Byte b5 = 24;

        AddRange(list, new Byte[] { b0, b1, b2, b3, b4, b5 });

        int y;

        int s = -1;

        // Counts only full 24-row bands, e.g. height 50 gives 2 bands here and the remaining 2
        // rows go to the tail block below.
        for (y = 0; y < (height - height % 24) / 24; y++) {

            // ESC X 4 n1 n2 d1 ... dk: one block of 24 dot rows
            byte fs = 0x1b;
            byte ast = 0x58;
            byte m = 0x34;
            byte n1 = 0x00;               // width in bytes
            byte n2 = 24;                 // dot rows in block

            byte mmm = m;

            n1 = (byte) widthBytes;
            n2 = (byte)(24);

            AddRange(list, new Byte[] { fs, ast, mmm, n1, n2 });

            // Block data is 24 rows of widthBytes bytes each, and s walks it row after row.
            int length = (24 * widthBytes);
            s = 0;
            int tmpindex = 0;
            byte[] data = new byte[length];

            for (int k = 0; k < 24; k++, tmpindex++) {

                // for each row in block

                for (int j = 0; j < widthBytes; j++, s++) { // for n bytes in row. Set
                    // bits in byte

                    int widthInBits = 8;

                    // need to add 0 values only for image width for last row
                    if (j == (widthBytes - 1) && width < (widthBytes * 8)) {
                        // In the last byte only the real pixels are tested, e.g. 8 - 4 = 4 bits
                        // for width 100; the padding bits stay 0.
                        widthInBits = 8 - widthAddition;
                    }

                    for (int bit = 0; bit < widthInBits; bit++, s += 0) {

                        int color;

                        int x = j * 8 + bit;

                        // Rows past the image height are read as white, so they print no dots.
                        if ((tmpindex + y * 24) < height) {

                            color = pixels[this.PixelIndex(x, y * 24 + k)];

                        } else {

                            color = Color.rgb(255, 255, 255);
                        }

                        // We will take the bytes if color is darker than
                        // threshold value of brightness

                        if (pixelBrightness(Color.red(color), Color
                                .green(color), Color.blue(color)) < 127) {

                            // Bit 7 is the leftmost pixel of the byte; a pixel sets its bit when
                            // the average of its channels is under 127.
                            data[s] |= (byte)(1 << (7 - bit));
                        }
                    }
                }
            }

            for (int x = 0; x < length; x++) {
                list.add(data[x]);
            }

            // Each block ends with the same four bytes that begin the header at the start of the
            // array.
            byte b76 = 0x1b;
            byte b77 = 0x58;
            byte b78 = 0x32;
            byte b79 = 1 * 24;

            AddRange(list, new Byte[] { b76, b77, b78, b79 });
        }

        if (height % 24 > 0) {
            // y holds the band count after the loop, so the tail block starts at row y * 24, e.g.
            // row 48 for height 50.
            int y2 = y;
            byte fs = 0x1b;
            byte ast = 0x58;
            byte m = 0x34;
            byte n1 = 0x00;
            byte n2 = 0;
            byte sendm = m;

            n1 = (byte) widthBytes;
            n2 = 24;

            AddRange(list, new Byte[] { fs, ast, sendm, n1, n2 });

            int length = (24 * widthBytes);
            s = 0;

            int tmpindex = 0;
            byte[] data = new byte[length];

            for (int k = 0; k < 24; k++, tmpindex++) { // for 24 rows in block

                for (int j = 0; j < widthBytes; j++, s++) { // for n bytes in row. Set
                    // bits in byte

                    int widthInBits = 8;

                    // need to add 0 values only for image width for last row
                    if (j == (widthBytes - 1) && width < (widthBytes * 8)) {
                        widthInBits = 8 - widthAddition;
                    }

                    for (int bit = 0; bit < widthInBits; bit++, s += 0) {
                        int color;

                        int x = j * 8 + bit;

                        // Only rows below height come from pixels; the rest of the 24-row tail
                        // block is padded white, e.g. rows 50 to 71 for height 50.
                        if ((tmpindex + y2 * 24) < height) {
                            color = pixels[this.PixelIndex(x, y2 * 24 + k)];
                        } else {

                            color = Color.rgb(255, 255, 255);
                        }

                        // We will take the bytes if color is darker than
                        // threshold value of brightness

                        if (pixelBrightness(Color.red(color), Color
                                .green(color), Color.blue(color)) < 127) {
                            data[s] |= (1 << (7 - bit));
                        }
                    }
                }
            }

            for (int x = 0; x < length; x++) {
                list.add(data[x]);
            }

            byte b76 = 0x1b;
            byte b77 = 0x58;
            byte b78 = 0x32;
            byte b79 = 1 * 24;
            AddRange(list, new Byte[] { b76, b77, b78, b79 });
        }
        // A final three-byte command follows the last block.
        byte b86 = 0x1b;
        byte b87 = 0x4a;
        byte b88 = 0x20;
        AddRange(list, new Byte[] { b86, b87, b88 });

        // Copies the list into the cached array that later calls return until StarBitmap clears
        // it.
        imageData = new byte[list.size()];
        for (int k = 0; k < list.size(); k++) {

            imageData[k] = list.get(k);
        }

        return imageData;
    }
    /**
     * Plain average of the three channels, e.g. (100, 100, 100) gives 100, which counts as dark,
     * and (200, 150, 100) gives 150, which does not.
     */
    private int pixelBrightness(int r, int g, int b) {

        int a = (r + g + b) / 3;

        return a;
    }
}
