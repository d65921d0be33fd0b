// Stand-in for the zxing scanner's decode handler (CaptureActivityHandler): tracks whether the
// scanner is taking codes; restartPreviewAndDecode() resumes scanning after a result.
package com.google.zxing.client.android;

public final class CaptureActivityHandler {
    boolean scanning = true;

    public void restartPreviewAndDecode() {
        scanning = true;
    }
}
