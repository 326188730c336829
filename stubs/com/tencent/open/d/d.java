// Stand-in for the QQ SDK's image-preparation callback (the QQ SDK is not on Maven Central):
// a(code, paths) with code 0 and the local image paths, or 1 and none.
package com.tencent.open.d;

import java.util.ArrayList;

public interface d {
    void a(int code, ArrayList<String> paths);
}
