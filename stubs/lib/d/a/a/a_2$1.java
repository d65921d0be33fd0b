// Stand-in for a step of the image compressor's RxJava chain (Luban 1.0.x): hands the compressed
// picture to the listener.
package d.a.a;

import java.io.File;

import rx.functions.Action1;

public final class a_2$1 implements Action1<File> {
    private final a_2 compressor;

    public a_2$1(a_2 compressor) {
        this.compressor = compressor;
    }

    @Override
    public void call(File file) {
        if (compressor.b != null) {
            compressor.b.onSuccess(file);
        }
    }
}
