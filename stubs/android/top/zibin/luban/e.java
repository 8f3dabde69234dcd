// Stand-in for Luban's OnCompressListener under the caller's short names (a() start, a(File) success, a(Throwable) error).
package top.zibin.luban;

import java.io.File;

public abstract class e implements OnCompressListener {
    public abstract void a();

    public abstract void a(File file);

    public abstract void a(Throwable e);

    @Override
    public void onStart() {
        a();
    }

    @Override
    public void onSuccess(File file) {
        a(file);
    }

    @Override
    public void onError(Throwable e) {
        a(e);
    }
}
