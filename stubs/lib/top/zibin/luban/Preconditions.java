// Stand-in for the image compressor's argument check (Luban 1.0.x).
package top.zibin.luban;

public final class Preconditions {
    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
