// Stand-in for the TensorFlow Lite runtime's Interpreter (its served package ships only Android's native library,
// and the style models can't be had): the model bytes are only checked to be there. With one input it acts as the
// style predictor: the style image becomes colour statistics (the bottleneck). With two it acts as the transfer
// model: the content image is drawn as a posterised, edge-lined picture tinted by the bottleneck's colours.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class Interpreter implements AutoCloseable {
    public static class Options {
        /**
         * The thread count is ignored here; the real Options sets how many threads the interpreter
         * uses.
         */
        public Options setNumThreads(int numThreads) {
            return this;
        }

        /**
         * The delegate is dropped here, while the real Options hands it to the interpreter to run
         * the model on.
         */
        public Options addDelegate(Object delegate) {
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        // Only a null model is rejected; the real constructor parses the model bytes and fails on
        // an invalid model.
        Objects.requireNonNull(model, "model");
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        FloatBuffer in = ((ByteBuffer) inputs[0]).duplicate().order(((ByteBuffer) inputs[0]).order()).asFloatBuffer();
        int side = (int) Math.round(Math.sqrt(in.limit() / 3.0));
        float[][][] image = inputs.length == 1 ? null : ((float[][][][]) outputs.get(0))[0];
        int expected = image == null ? side * side * 3 : image.length * image[0].length * 3;
        if (in.limit() != expected) // the models take square images of a fixed size only
            throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (input 0) with " + expected * 4
                    + " bytes from a Java Buffer with " + in.limit() * 4 + " bytes.");
        if (inputs.length == 1)
            predict(in, side, ((float[][][][]) outputs.get(0))[0][0][0]);
        else
            transfer(in, side, ((float[][][][]) inputs[1])[0][0][0], image);
    }

    // [0..2] mean r, g, b; [3..5] their deviations; then the mean colours of a grid of regions; the rest a
    // histogram of luminance.
    private static void predict(FloatBuffer in, int side, float[] out) {
        int n = side * side, grid = (int) Math.sqrt((out.length - 6) / 3), bins = out.length - 6 - 3 * grid * grid;
        double[] sum = new double[3], sq = new double[3];
        Arrays.fill(out, 0);
        for (int i = 0; i < n; i++) {
            int y = i / side, x = i % side, cell = 6 + 3 * (y * grid / side * grid + x * grid / side);
            double lum = 0;
            for (int c = 0; c < 3; c++) {
                float v = in.get(i * 3 + c);
                sum[c] += v;
                sq[c] += v * v;
                out[cell + c] += v * grid * grid / n;
                lum += v * LUM[c];
            }
            if (bins > 0)
                out[out.length - bins + Math.min(bins - 1, (int) (lum * bins))] += 1f / n;
        }
        for (int c = 0; c < 3; c++) {
            out[c] = (float) (sum[c] / n);
            out[3 + c] = (float) Math.sqrt(Math.max(0, sq[c] / n - out[c] * out[c]));
        }
    }

    private static final double[] LUM = {0.299, 0.587, 0.114};

    // Dark styles give few tones and strong lines, light ones more tones and faint lines; the style's saturation
    // decides how much of its colour (and of the content's) the picture takes.
    private static void transfer(FloatBuffer in, int side, float[] style, float[][][] out) {
        int h = out.length, w = out[0].length;
        double styleLum = 0, max = 0, min = 1;
        for (int c = 0; c < 3; c++) {
            styleLum += style[c] * LUM[c];
            max = Math.max(max, style[c]);
            min = Math.min(min, style[c]);
        }
        double sat = max - min;
        int levels = 2 + (int) Math.round(6 * styleLum);
        double lineStrength = 2 + 8 * (1 - styleLum) + 4 * (style[3] + style[4] + style[5]);
        float[] lum = new float[h * w];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = ((y * side / h) * side + x * side / w) * 3;
                for (int c = 0; c < 3; c++)
                    lum[y * w + x] += in.get(p + c) * LUM[c];
            }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = ((y * side / h) * side + x * side / w) * 3;
                int xl = Math.max(x - 1, 0), xr = Math.min(x + 1, w - 1), yu = Math.max(y - 1, 0), yd = Math.min(y + 1, h - 1);
                double gx = lum[yu * w + xr] + 2 * lum[y * w + xr] + lum[yd * w + xr]
                        - lum[yu * w + xl] - 2 * lum[y * w + xl] - lum[yd * w + xl];
                double gy = lum[yd * w + xl] + 2 * lum[yd * w + x] + lum[yd * w + xr]
                        - lum[yu * w + xl] - 2 * lum[yu * w + x] - lum[yu * w + xr];
                double line = clamp(1 - lineStrength * Math.hypot(gx, gy) / 4);
                double tone = 0.3 + 0.7 * poster(lum[y * w + x], levels);
                for (int c = 0; c < 3; c++) {
                    double tinted = 0.5 * poster(in.get(p + c), levels) + 0.5 * style[c];
                    out[y][x][c] = (float) clamp(line * ((1 - sat) * tone + sat * tinted));
                }
            }
    }

    private static double poster(double v, int levels) {
        return Math.min(levels - 1, Math.floor(v * levels)) / (levels - 1);
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /**
     * Releases nothing, and the stub still runs afterwards; the real interpreter frees its native
     * resources and can't be used once closed.
     */
    public void close() {
    }
}
