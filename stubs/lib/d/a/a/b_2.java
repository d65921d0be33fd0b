// Stand-in for the image compressor's listener (Luban 1.0.x OnCompressListener).
package d.a.a;

import java.io.File;

public interface b_2 {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
