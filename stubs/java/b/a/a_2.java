// Stand-in for b.a.a_2, the renamed (obfuscated) DiskLruCache that the image loader uses as its
// disk cache, with its nested Editor (a_3) and Snapshot (c). It keeps DiskLruCache's file layout
// (value i of a key is the file "<key>.<i>" in the directory, which PhotowallActivity reads).
// It does not hand on to com.jakewharton:disklrucache because that library only takes keys of
// [a-z0-9_-]{1,64}, and the loader's keys are URL-encoded URLs.
package b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class a_2 {
    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private a_2(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /** open(directory, appVersion, valueCount, maxSize) */
    public static a_2 a(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new a_2(directory, valueCount, maxSize);
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /** get(key): the key's values, or null when it is not (fully) cached. */
    public synchronized c a(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(file(key, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            file(key, i).setLastModified(now);
        }
        return new c(ins);
    }

    /** edit(key) */
    public a_3 b(String key) throws IOException {
        return new a_3(key);
    }

    /** getDirectory() */
    public File a() {
        return directory;
    }

    /** flush(): drops the least recently used files while the cache is over its size. */
    public synchronized void b() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            if (!files[i].getName().endsWith(".tmp")) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    /** remove(key) */
    public synchronized boolean c(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File file = file(key, i);
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
                removed = true;
            }
        }
        return removed;
    }

    /** Snapshot: the values of one entry. */
    public final class c {
        private final InputStream[] ins;

        c(InputStream[] ins) {
            this.ins = ins;
        }

        /** getInputStream(index) */
        public InputStream a(int index) {
            return ins[index];
        }
    }

    /** Editor: writes new values of one entry; they replace the old ones on commit. */
    public final class a_3 {
        private final String key;

        a_3(String key) {
            this.key = key;
        }

        private File temp(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }

        /** newOutputStream(index) */
        public OutputStream a(int index) throws IOException {
            return new FileOutputStream(temp(index));
        }

        /** commit() */
        public void a() throws IOException {
            synchronized (a_2.this) {
                for (int i = 0; i < valueCount; i++) {
                    File temp = temp(i);
                    File target = file(key, i);
                    if (temp.exists()) {
                        target.delete();
                        if (!temp.renameTo(target)) {
                            throw new IOException("cannot commit " + target);
                        }
                    }
                }
            }
        }
    }
}
