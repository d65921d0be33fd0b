// Stand-in for a step of the image compressor's RxJava chain (Luban 1.0.x): lets only a result
// through.
package d.a.a;

import java.io.File;

import rx.functions.Func1;

public final class a_2$2 implements Func1<File, Boolean> {
    public a_2$2(a_2 compressor) {
    }

    @Override
    public Boolean call(File file) {
        return file != null;
    }
}
