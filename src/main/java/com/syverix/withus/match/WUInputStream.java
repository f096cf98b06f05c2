/*
 * Reads a little-endian binary packet from a byte array. The constructor consumes the first two
 * bytes as the packet id, so every later read starts right after it. Strings are prefixed by a
 * two-byte length and blobs by a four-byte length. read_file pairs a string name with a blob and
 * stores the blob in the app's private files.
 */
package com.syverix.withus.match;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WUInputStream extends ByteArrayInputStream {
    private final short mId;

    public WUInputStream(byte[] buffer) {
        super(buffer);
        mId = read_short();
    }

    public short getId() {
        return mId;
    }

    public byte read_byte() {
        int value = read();
        // read() returns -1 once the buffer is exhausted, and that becomes byte -1 here.
        return (byte)value;
    }

    public byte[] read_data(int bytes) {
        byte[] data = null;
        try {
            // A zero or negative count yields null rather than an empty array.
            if (bytes > 0) {
                data = new byte[bytes];
                read(data, 0, bytes);
            }
        }catch (IndexOutOfBoundsException ie) {
            data = null;
        }catch (NullPointerException ne) {
            data = null;
        }
        return data;
    }

    public short read_short() {
        byte[] bytes = read_data(2);
        // Low byte first: bytes {0x34, 0x12} give 0x1234.
        return (short)((bytes[1] & 0xff) << 8 | bytes[0] & 0xff);
    }

    public int read_int() {
        byte[] bytes = read_data(4);
        return (bytes[3] & 0xff) << 24 | (bytes[2] & 0xff) << 16 | (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
    }

    public byte[] read_data() {
        final int bytes = read_int();
        byte[] data = null;
        if (bytes > 0) {
            data = read_data(bytes);
        }
        return data;
    }

    public String read_string() {
        final int bytes = read_short();
        byte[] data = read_data(bytes);
        if (data != null) {
            return new String(data);
        }
        // A length of zero or below gives an empty string, not null.
        return "";
    }

    public String  read_file(Context context) {
        try {
            final String fileName = read_string();
            final byte[] data = read_data();
            if (data != null) {
                FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            }
            // Returns the name even when the blob is empty and nothing was written; "" comes back
            // only after an I/O error.
            return fileName;
        }catch (FileNotFoundException fe) {

        }catch (IOException ex) {
        }
        return "";
    }


    public JSONObject read_json() throws IOException {
        final String jsonString = read_string();
        // An empty string and text that fails to parse both give null.
        if (jsonString.length() > 0) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException je) {

            }
        }
        return null;
    }

}
