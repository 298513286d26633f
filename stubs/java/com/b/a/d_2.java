// Stand-in for the video cache library's "a cache file is complete" callback (com.b.a.d_2; not
// served by any registry).
package com.b.a;

public interface d_2 {
    void onFinished();
}
