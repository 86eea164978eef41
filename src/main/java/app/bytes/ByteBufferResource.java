package app.bytes;

import java.nio.ByteBuffer;

import data.Resource;

public class ByteBufferResource implements Resource {

    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void recycle() {

    }

    @Override
    public ByteBuffer get() {
        // Rewinds to position 0 on every get so each reader starts at the beginning; all callers
        // share this same buffer object.
        buffer.position(0);
        return buffer;
    }

    public static class ByteBufferResourceFactory implements Resource.Factory {

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public Resource build(Object data) {
            // Throws ClassCastException if data is not a ByteBuffer.
            return create((ByteBuffer) data);
        }

        public Resource create(ByteBuffer data) {
            return new ByteBufferResource(data);
        }
    }
}
