/*
 * Turns a byte count into the largest 1024-based unit it reaches, printed as a float plus unit
 * name; 1536 gives "1.5 KB".
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

public class SizeFormatter {
    public static String bytesToHuman(long sizeinBytes) {
        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * KB;
        long TB = GB * KB;
        long PB = TB * KB;
        long EB = PB * KB;
        // Anything below 1024, negatives included, is shown in bytes, e.g. 512 gives "512.0 byte".
        if (sizeinBytes < KB) {
            return ((float) sizeinBytes) + " byte";
        }
        // Each nested test rules out one unit range, so the first range holding the value returns
        // from its own branch.
        if (sizeinBytes < KB || sizeinBytes >= MB) {
            if (sizeinBytes < MB || sizeinBytes >= GB) {
                if (sizeinBytes < GB || sizeinBytes >= TB) {
                    if (sizeinBytes < TB || sizeinBytes >= PB) {
                        if (sizeinBytes < PB || sizeinBytes >= EB) {
                            if (sizeinBytes >= EB) {
                                // Long.MAX_VALUE is just under 8 EB, so exabytes are the largest
                                // unit needed.
                                return ((float) ((double) sizeinBytes / EB)) + " EB";
                            }
                            return "???";
                        }
                        return ((float) ((double) sizeinBytes / PB)) + " PB";
                    }
                    return ((float) ((double) sizeinBytes / TB)) + " TB";
                }
                return ((float) ((double) sizeinBytes / GB)) + " GB";
            }
            return ((float) ((double) sizeinBytes / MB)) + " MB";
        }
        return ((float) ((double) sizeinBytes / KB)) + " KB";
    }
}
