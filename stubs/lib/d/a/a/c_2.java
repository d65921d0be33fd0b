// Stand-in for the image compressor's argument check (Luban 1.0.x Preconditions.checkNotNull).
package d.a.a;

public final class c_2 {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
