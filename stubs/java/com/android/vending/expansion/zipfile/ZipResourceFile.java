/*
 * Replacement of the APK expansion zip library's ZipResourceFile (served by no registry), over
 * java.util.zip: the entries of an expansion zip file and their contents.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile mZipFile;

    public static class ZipEntryRO {
        private final String mZipFileName;
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        /** -1 when the zip file does not give it. */
        public final long mCRC32;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName() {
            return mZipFileName;
        }
    }

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new ZipFile(zipFileName);
    }

    /** Every file entry, in the order of the zip file; folders are left out. */
    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        for (ZipEntry entry : Collections.list(mZipFile.entries())) {
            if (!entry.isDirectory()) {
                entries.add(new ZipEntryRO(mZipFile.getName(), entry));
            }
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        return (entry == null) ? null : mZipFile.getInputStream(entry);
    }
}
