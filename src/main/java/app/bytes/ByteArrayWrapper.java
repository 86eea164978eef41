package app.bytes;

import checks.Preconditions;

import engine.BytesSource;

public class ByteArrayWrapper implements BytesSource {

    private final byte[] data;

    public ByteArrayWrapper(byte[] data) {
        // Null is rejected here, so get and length never need to check.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        // Returns the held array itself, so a caller's writes show up here.
        return data;
    }

    @Override
    public int length() {
        return data.length;
    }

    @Override
    public void recycle() {

    }

    @Override
    public Class getDataClass() {
        return byte[].class;
    }
}
