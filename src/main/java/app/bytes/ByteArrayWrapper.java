/*
 * Exposes a byte array to Glide as a Resource whose size is the array length. checkNotNull rejects
 * a null array at construction, and recycle leaves the array untouched.
 */
package app.bytes;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayWrapper implements Resource {

    private final byte[] data;

    public ByteArrayWrapper(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public void recycle() {

    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }
}
