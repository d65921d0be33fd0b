// Stand-in for a step of the image compressor's RxJava chain (Luban 1.0.x): compresses the picture
// with gear 1.
package d.a.a;

import java.io.File;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

public final class a_2$4 implements Func1<File, File> {
    private final a_2 compressor;

    public a_2$4(a_2 compressor) {
        this.compressor = compressor;
    }

    @Override
    public File call(File file) {
        try {
            return compressor.first(file);
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }
}
