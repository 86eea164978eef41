/*
 * Lets Glide reread a ByteBuffer. rewindAndGet resets the position to 0 and returns the same
 * buffer, so each reader starts at the beginning, and the nested factory builds one rewinder per
 * buffer.
 */
package app.bytes;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferResource implements DataRewinder {

    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset; the limit and contents are left as they are.
        buffer.position(0);
        return buffer;
    }

    public static class ByteBufferResourceFactory implements DataRewinder.Factory {

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object data) {
            // Throws ClassCastException for data that is not a ByteBuffer.
            return create((ByteBuffer) data);
        }

        public DataRewinder create(ByteBuffer data) {
            return new ByteBufferResource(data);
        }
    }
}
