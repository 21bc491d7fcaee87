/*
 * Extends LocalInfo with the decoding key. Gson saves and restores the key with the rest of the
 * state because the field is not transient. create splits the range, records the key and reorders
 * the segments so the wanted entries download first. persist and load wrap prepare and read with
 * this type.
 */
package com.meta.download.zip;

import com.meta.android.mpg.mix.callback.EntryFilter;
import com.meta.android.mpg.mix.callback.NameRegistry;
import com.meta.android.mpg.mix.callback.SizeResolver;
import com.meta.android.mpg.mix.zip.ZipEntryInfo;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The saved state of an encoded zip download: LocalInfo plus the key its bytes are decoded with
 * (all zero for a plain zip).
 */
public class EncodedZipInfo extends LocalInfo {
    byte[] key;

    /**
     * Segments cover [0, dataEnd), the part of the zip not fetched yet. Those holding entries the
     * caller takes (accepted, with a positive size) come first, so their ChunkWriter calls come
     * early. The names are registered by the task itself.
     */
    static EncodedZipInfo create(List<ZipEntryInfo> entries, EntryFilter filter, NameRegistry registry, SizeResolver resolver,
                                 String url, byte[] key, long dataEnd, long fileSize, long segmentSize) {
        EncodedZipInfo info = new EncodedZipInfo();
        info.split(url, dataEnd, fileSize, segmentSize);
        info.key = key;
        // An entry is wanted only if the filter accepts it and the resolver gives it a size above
        // zero.
        List<ZipEntryInfo> wanted = new ArrayList<>();
        for (ZipEntryInfo entry : entries) {
            if (filter.accept(entry.name) && resolver.resolve(entry.name) > 0) {
                wanted.add(entry);
            }
        }
        // Sorting on a boolean puts false first, so overlapping segments lead, and List.sort is
        // stable, so each group keeps its offset order. Example: segments [0,4096) and [4096,8192)
        // with a wanted entry [5000,6000) become [4096,8192), [0,4096).
        info.segments.sort(Comparator.comparing(segment -> {
            for (ZipEntryInfo entry : wanted) {
                // The overlap test is half-open, so touching ranges such as [0,4096) and
                // [4096,5000) do not overlap.
                if (segment.start < entry.end && entry.start < segment.end) {
                    return false;
                }
            }
            return true;
        }));
        return info;
    }

    EncodedZipInfo persist(RandomAccessFile downloadFile, long fileSize, boolean allocate) throws BytesException, FileException {
        // Returns this typed as EncodedZipInfo so calls can be chained.
        prepare(downloadFile, fileSize, allocate);
        return this;
    }

    static EncodedZipInfo load(File tempFile, RandomAccessFile downloadFile) {
        return read(downloadFile, EncodedZipInfo.class);
    }
}
