/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFCore (MuPDF Android demo), which needs the native
 * libmupdf and no registry serves. It renders nothing: it opens a document file, failing when the
 * file is missing, and presents it as a single page.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

public class MuPDFCore {

    private final File file;

    public MuPDFCore(Context context, String path) throws Exception {
        file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
    }

    public int countPages() {
        return 1;
    }

    /** Frees the native document in MuPDF; this stand-in holds nothing to free. */
    public void onDestroy() {
    }

    String getFileName() {
        return file.getName();
    }
}
