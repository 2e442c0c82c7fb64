// Stand-in for TensorFlow Lite's GPU delegate: the plain interpreter stand-in runs on the CPU either way.
package org.tensorflow.lite.gpu;

public class GpuDelegate implements AutoCloseable {
    /**
     * Releases nothing; the real delegate frees its GPU resources.
     */
    public void close() {
    }
}
