/*
 * Stand-in for the device SDK's native library (libh4agent.so, loaded by
 * com.selnevik.NativeAgent.LoadLibraries). It holds only the natives of
 * com.selnevik.utils.MemoryCache: a thread-safe in-memory map of strings.
 * The typed getters parse the stored string; a missing key gives false / 0 / 0.0.
 *
 * Build: gcc -shared -fPIC -O2 -I<jdk>/include -I<jdk>/include/linux h4agent.c -o libh4agent.so -lpthread
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct entry {
    char *key;
    char *value;
    struct entry *next;
} entry;

#define BUCKETS 1024

static entry *table[BUCKETS];
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* numbers are parsed with a '.' whatever the process locale */
static locale_t c_locale;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    c_locale = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    return JNI_VERSION_1_6;
}

static unsigned hash(const char *s) {
    unsigned h = 5381;
    while (*s) h = h * 33 + (unsigned char) *s++;
    return h % BUCKETS;
}

/* Caller holds the lock. */
static entry *find(const char *key) {
    entry *e = table[hash(key)];
    while (e && strcmp(e->key, key) != 0) e = e->next;
    return e;
}

/* Caller holds the lock. */
static void erase(const char *key) {
    entry **p = &table[hash(key)];
    while (*p) {
        if (strcmp((*p)->key, key) == 0) {
            entry *e = *p;
            *p = e->next;
            free(e->key);
            free(e->value);
            free(e);
            count--;
            return;
        }
        p = &(*p)->next;
    }
}

/* Copy of the stored value, or NULL; the caller frees it. */
static char *lookup(JNIEnv *env, jstring jkey) {
    if (jkey == NULL) return NULL;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    if (key == NULL) return NULL;
    char *copy = NULL;
    pthread_mutex_lock(&lock);
    entry *e = find(key);
    if (e) copy = strdup(e->value);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return copy;
}

JNIEXPORT void JNICALL Java_com_selnevik_utils_MemoryCache_native_1set(JNIEnv *env, jclass cls, jstring jkey, jstring jvalue) {
    if (jkey == NULL) return;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    if (key == NULL) return;
    if (jvalue == NULL) {
        /* a null value removes the key */
        pthread_mutex_lock(&lock);
        erase(key);
        pthread_mutex_unlock(&lock);
        (*env)->ReleaseStringUTFChars(env, jkey, key);
        return;
    }
    const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
    if (value == NULL) {
        (*env)->ReleaseStringUTFChars(env, jkey, key);
        return;
    }
    pthread_mutex_lock(&lock);
    entry *e = find(key);
    if (e) {
        free(e->value);
        e->value = strdup(value);
    } else {
        unsigned h = hash(key);
        e = malloc(sizeof(entry));
        e->key = strdup(key);
        e->value = strdup(value);
        e->next = table[h];
        table[h] = e;
        count++;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jvalue, value);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
}

JNIEXPORT jstring JNICALL Java_com_selnevik_utils_MemoryCache_native_1get(JNIEnv *env, jclass cls, jstring jkey) {
    char *value = lookup(env, jkey);
    if (value == NULL) return NULL;
    jstring result = (*env)->NewStringUTF(env, value);
    free(value);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_selnevik_utils_MemoryCache_native_1get_1keys(JNIEnv *env, jclass cls) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) return NULL;
    pthread_mutex_lock(&lock);
    int n = count;
    char **keys = malloc(sizeof(char *) * (n > 0 ? n : 1));
    int i = 0;
    for (int b = 0; b < BUCKETS; b++) {
        for (entry *e = table[b]; e; e = e->next) keys[i++] = strdup(e->key);
    }
    pthread_mutex_unlock(&lock);
    jobjectArray result = (*env)->NewObjectArray(env, n, stringClass, NULL);
    for (i = 0; i < n; i++) {
        if (result != NULL) {
            jstring s = (*env)->NewStringUTF(env, keys[i]);
            (*env)->SetObjectArrayElement(env, result, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
        free(keys[i]);
    }
    free(keys);
    return result;
}

JNIEXPORT void JNICALL Java_com_selnevik_utils_MemoryCache_native_1erase(JNIEnv *env, jclass cls, jstring jkey) {
    if (jkey == NULL) return;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    if (key == NULL) return;
    pthread_mutex_lock(&lock);
    erase(key);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
}

JNIEXPORT void JNICALL Java_com_selnevik_utils_MemoryCache_native_1clear(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    for (int b = 0; b < BUCKETS; b++) {
        entry *e = table[b];
        while (e) {
            entry *next = e->next;
            free(e->key);
            free(e->value);
            free(e);
            e = next;
        }
        table[b] = NULL;
    }
    count = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_selnevik_utils_MemoryCache_native_1get_1boolean(JNIEnv *env, jclass cls, jstring jkey) {
    char *value = lookup(env, jkey);
    if (value == NULL) return JNI_FALSE;
    /* "true" (any case) or a non-zero number */
    jboolean result = (strcasecmp(value, "true") == 0 || strtol(value, NULL, 10) != 0) ? JNI_TRUE : JNI_FALSE;
    free(value);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnevik_utils_MemoryCache_native_1get_1int(JNIEnv *env, jclass cls, jstring jkey) {
    char *value = lookup(env, jkey);
    if (value == NULL) return 0;
    jint result = (jint) strtol(value, NULL, 10);
    free(value);
    return result;
}

JNIEXPORT jdouble JNICALL Java_com_selnevik_utils_MemoryCache_native_1get_1double(JNIEnv *env, jclass cls, jstring jkey) {
    char *value = lookup(env, jkey);
    if (value == NULL) return 0.0;
    jdouble result = strtod_l(value, NULL, c_locale);
    free(value);
    return result;
}
