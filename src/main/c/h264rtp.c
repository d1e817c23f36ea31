/*
 * h264rtp: the native side of H264VideoRenderer (com.elnotra.module.vpm.mediaplayer.video.h264).
 * It takes RTP packets carrying H.264 (RFC 6184: single NAL units, STAP-A, FU-A), either bare or
 * in RTSP interleaved framing ("$", channel, 16-bit length), and gives back whole access units in
 * Annex B form (each NAL unit after a 00 00 00 01 start code) with their presentation time in
 * microseconds, counted from the first packet's RTP timestamp (90 kHz clock).
 *
 * A frame ends when a packet has the RTP marker bit set or when a packet with a new timestamp
 * arrives. A gap in the sequence numbers drops the NAL unit being reassembled from fragments.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define MAX_INSTANCES 8
#define MAX_QUEUED_FRAMES 32
#define RTP_CLOCK_HZ 90000

typedef struct {
    uint8_t *data;
    size_t size;
    int64_t timestamp_us;
} frame_t;

typedef struct {
    jobject owner;              /* global weak reference to the H264VideoRenderer */
    uint8_t *cur;               /* access unit being built */
    size_t cur_size, cur_cap;
    int cur_has_ts;
    uint32_t cur_ts;
    size_t fu_start;            /* offset in cur of the NAL unit being reassembled from FU-A */
    int in_fu;
    int have_seq;
    uint16_t last_seq;
    int have_base;
    uint32_t last_ts;
    int64_t ext_ts;             /* RTP timestamp unwrapped to 64 bits, from the first one */
    frame_t queue[MAX_QUEUED_FRAMES];
    int q_head, q_count;
} depacketizer_t;

static depacketizer_t *instances[MAX_INSTANCES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static const uint8_t START_CODE[4] = {0, 0, 0, 1};

static depacketizer_t *find(JNIEnv *env, jobject self) {
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (instances[i] && (*env)->IsSameObject(env, instances[i]->owner, self)) return instances[i];
    }
    return NULL;
}

static int append(depacketizer_t *d, const uint8_t *p, size_t n) {
    if (d->cur_size + n > d->cur_cap) {
        size_t cap = d->cur_cap ? d->cur_cap : 65536;
        while (cap < d->cur_size + n) cap *= 2;
        uint8_t *grown = realloc(d->cur, cap);
        if (!grown) return -1;
        d->cur = grown;
        d->cur_cap = cap;
    }
    memcpy(d->cur + d->cur_size, p, n);
    d->cur_size += n;
    return 0;
}

static int64_t to_us(depacketizer_t *d, uint32_t ts) {
    d->ext_ts += (int32_t) (ts - d->last_ts);
    d->last_ts = ts;
    return d->ext_ts * 1000000 / RTP_CLOCK_HZ;
}

/* Moves the access unit being built to the output queue (the oldest frame goes when it is full). */
static void finish_frame(depacketizer_t *d) {
    if (d->in_fu) {             /* an unfinished fragment is not part of a whole frame */
        d->cur_size = d->fu_start;
        d->in_fu = 0;
    }
    if (d->cur_size > 0 && d->cur_has_ts) {
        if (d->q_count == MAX_QUEUED_FRAMES) {
            free(d->queue[d->q_head].data);
            d->q_head = (d->q_head + 1) % MAX_QUEUED_FRAMES;
            d->q_count--;
        }
        frame_t *f = &d->queue[(d->q_head + d->q_count) % MAX_QUEUED_FRAMES];
        f->data = malloc(d->cur_size);
        if (f->data) {
            memcpy(f->data, d->cur, d->cur_size);
            f->size = d->cur_size;
            f->timestamp_us = to_us(d, d->cur_ts);
            d->q_count++;
        }
    }
    d->cur_size = 0;
    d->cur_has_ts = 0;
}

static void add_nal(depacketizer_t *d, const uint8_t *nal, size_t n) {
    if (n == 0) return;
    append(d, START_CODE, sizeof START_CODE);
    append(d, nal, n);
}

static void rtp_packet(depacketizer_t *d, const uint8_t *p, size_t n) {
    if (n < 12 || (p[0] >> 6) != 2) return;
    int padding = p[0] & 0x20, extension = p[0] & 0x10, csrc = p[0] & 0x0F;
    int marker = p[1] & 0x80;
    uint16_t seq = (uint16_t) ((p[2] << 8) | p[3]);
    uint32_t ts = ((uint32_t) p[4] << 24) | ((uint32_t) p[5] << 16) | ((uint32_t) p[6] << 8) | p[7];
    size_t off = 12 + 4 * (size_t) csrc;
    if (extension) {
        if (off + 4 > n) return;
        off += 4 + 4 * (size_t) ((p[off + 2] << 8) | p[off + 3]);
    }
    if (padding && n > 0) {
        size_t pad = p[n - 1];
        if (pad > n - off) return;
        n -= pad;
    }
    if (off >= n) return;
    if (!d->have_base) {
        d->have_base = 1;
        d->last_ts = ts;
    }

    if (d->have_seq && seq != (uint16_t) (d->last_seq + 1) && d->in_fu) {
        d->cur_size = d->fu_start;      /* a fragment was lost: drop the NAL unit */
        d->in_fu = 0;
    }
    d->have_seq = 1;
    d->last_seq = seq;

    if (d->cur_has_ts && ts != d->cur_ts) finish_frame(d);
    d->cur_has_ts = 1;
    d->cur_ts = ts;

    const uint8_t *pl = p + off;
    size_t len = n - off;
    int type = pl[0] & 0x1F;
    if (type >= 1 && type <= 23) {
        add_nal(d, pl, len);
    } else if (type == 24) {            /* STAP-A: 16-bit size before each NAL unit */
        size_t i = 1;
        while (i + 2 <= len) {
            size_t sz = (size_t) ((pl[i] << 8) | pl[i + 1]);
            i += 2;
            if (sz == 0 || i + sz > len) break;
            add_nal(d, pl + i, sz);
            i += sz;
        }
    } else if (type == 28 && len >= 2) { /* FU-A */
        int start = pl[1] & 0x80, end = pl[1] & 0x40;
        if (start) {
            if (d->in_fu) d->cur_size = d->fu_start;
            uint8_t header = (uint8_t) ((pl[0] & 0xE0) | (pl[1] & 0x1F));
            d->fu_start = d->cur_size;
            d->in_fu = 1;
            append(d, START_CODE, sizeof START_CODE);
            append(d, &header, 1);
        }
        if (d->in_fu) {
            append(d, pl + 2, len - 2);
            if (end) d->in_fu = 0;
        }
    }
    if (marker) finish_frame(d);
}

JNIEXPORT void JNICALL
Java_com_elnotra_module_vpm_mediaplayer_video_h264_H264VideoRenderer_NativeOpen(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (!find(env, self)) {
        for (int i = 0; i < MAX_INSTANCES; i++) {
            if (!instances[i]) {
                depacketizer_t *d = calloc(1, sizeof *d);
                if (d) {
                    d->owner = (*env)->NewWeakGlobalRef(env, self);
                    instances[i] = d;
                }
                break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_elnotra_module_vpm_mediaplayer_video_h264_H264VideoRenderer_NativeClose(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_INSTANCES; i++) {
        depacketizer_t *d = instances[i];
        if (d && (*env)->IsSameObject(env, d->owner, self)) {
            for (int k = 0; k < d->q_count; k++) free(d->queue[(d->q_head + k) % MAX_QUEUED_FRAMES].data);
            free(d->cur);
            (*env)->DeleteWeakGlobalRef(env, d->owner);
            free(d);
            instances[i] = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_elnotra_module_vpm_mediaplayer_video_h264_H264VideoRenderer_NativeInput(JNIEnv *env, jobject self, jbyteArray buffer, jint size) {
    pthread_mutex_lock(&lock);
    depacketizer_t *d = find(env, self);
    jsize length = (*env)->GetArrayLength(env, buffer);
    if (d && size > 0 && size <= length) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
        const uint8_t *p = (const uint8_t *) bytes;
        size_t n = (size_t) size;
        if (p[0] == '$') {
            size_t i = 0;
            while (i + 4 <= n && p[i] == '$') {
                size_t len = (size_t) ((p[i + 2] << 8) | p[i + 3]);
                if (i + 4 + len > n) break;
                rtp_packet(d, p + i + 4, len);
                i += 4 + len;
            }
        } else {
            rtp_packet(d, p, n);
        }
        (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_elnotra_module_vpm_mediaplayer_video_h264_H264VideoRenderer_NativeOutputSize(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    depacketizer_t *d = find(env, self);
    jint size = (d && d->q_count > 0) ? (jint) d->queue[d->q_head].size : 0;
    pthread_mutex_unlock(&lock);
    return size;
}

JNIEXPORT jlong JNICALL
Java_com_elnotra_module_vpm_mediaplayer_video_h264_H264VideoRenderer_NativeOutput(JNIEnv *env, jobject self, jbyteArray buffer) {
    jlong ts = -1;
    pthread_mutex_lock(&lock);
    depacketizer_t *d = find(env, self);
    if (d && d->q_count > 0) {
        frame_t *f = &d->queue[d->q_head];
        if ((size_t) (*env)->GetArrayLength(env, buffer) >= f->size) {
            (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) f->size, (const jbyte *) f->data);
            ts = f->timestamp_us;
            free(f->data);
            d->q_head = (d->q_head + 1) % MAX_QUEUED_FRAMES;
            d->q_count--;
        }
    }
    pthread_mutex_unlock(&lock);
    return ts;
}
