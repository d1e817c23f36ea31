/*
 * Lends out SimpleDateFormat objects for reuse, keeping one queue of idle formats for each pattern
 * and locale pair. getSimpleDateFormat takes an idle format from that queue or creates a new one.
 * The caller hands it back through returnSimpleDateFormat with the same pattern and locale, which
 * puts it in the same queue unless that queue is over its limit. A format that is never returned
 * is simply not reused.
 */
package com.elnotra.i18n;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDateFormatPool {
    private static final Logger log = LoggerFactory.getLogger(SimpleDateFormatPool.class);
    private static int MAX_SIZE = 100;
    private static SimpleDateFormatPool SHARED_INSTANCE = null;

    private Map<String, ConcurrentLinkedQueue<SimpleDateFormat>> formats =
        new ConcurrentHashMap<String, ConcurrentLinkedQueue<SimpleDateFormat>>();
    private String name;
    private int maxSize;

    /**
     * Lazily builds one process-wide pool named sharedInstance with a limit of 100; the method
     * lock stops two first callers from each creating one.
     */
    public static synchronized SimpleDateFormatPool getInstance() {
        if (SHARED_INSTANCE == null) {
            SHARED_INSTANCE = new SimpleDateFormatPool("sharedInstance", MAX_SIZE);
        }
        return SHARED_INSTANCE;
    }

    public SimpleDateFormatPool(String name, int maxSize) {
        this.name = name;
        this.maxSize = maxSize;
    }

    private String getKey(String pattern, Locale locale) {
        // For example, pattern HH:mm with Locale.US gives the key HH:mm-en_US.
        return (pattern + "-" + locale);
    }

    public SimpleDateFormat getSimpleDateFormat(String pattern, Locale locale) {
        String key = getKey(pattern, locale);
        ConcurrentLinkedQueue<SimpleDateFormat> queue = formats.get(key);
        if (queue == null) {
            // Checking again under the lock stops two threads that both found no queue from each
            // putting one, which would lose the formats added to the first.
            synchronized(formats) {
                queue = formats.get(key);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<SimpleDateFormat>();
                    formats.put(key, queue);
                }
            }
        }
        SimpleDateFormat format = queue.poll();
        if (format == null) {
            // The Exception is passed only so the debug log records the stack of the caller that
            // forced a new instance.
            log.debug("SimpleDateFormatPool creating SimpleDateFormat", new Exception());
            format = new SimpleDateFormat(pattern, locale);
        }
        return format;
    }

    public void returnSimpleDateFormat(String pattern, Locale locale, SimpleDateFormat format) {
        String key = getKey(pattern, locale);
        ConcurrentLinkedQueue<SimpleDateFormat> queue = formats.get(key);
        if (queue == null) {
            synchronized(formats) {
                queue = formats.get(key);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<SimpleDateFormat>();
                    formats.put(key, queue);
                }
            }
        }
        int size = queue.size();
        // With maxSize 100, a queue already holding 100 still accepts a format, so it can reach
        // 101. Past that, the format is dropped and left to garbage collection.
        if (size <= maxSize) {
            if(log.isDebugEnabled()) {
                log.debug(name + ": returnSimpleDateFormat size:" + size);
            }
            queue.add(format);
        } else {
            if(log.isDebugEnabled()) {
                log.debug(name + ": returnSimpleDateFormat full size:" + size );
            }
        }
    }

}
