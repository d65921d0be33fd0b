// Stand-in for a step of the image compressor's RxJava chain (Luban 1.0.x): reports a failed
// compression to the listener.
package d.a.a;

import rx.functions.Action1;

public final class a_2$3 implements Action1<Throwable> {
    private final a_2 compressor;

    public a_2$3(a_2 compressor) {
        this.compressor = compressor;
    }

    @Override
    public void call(Throwable e) {
        if (compressor.b != null) {
            compressor.b.onError(e);
        }
    }
}
