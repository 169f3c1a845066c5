/* Stand-in for NetWare's vesa NLM: only the call OneInstance makes.
 * The first process to ask for a category holds an flock on
 * $TMPDIR/<category>.lock (default /tmp) until it ends; while it does,
 * every other process that asks is told an instance is running. */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/file.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_OneInstance_InstanceRunning(JNIEnv *env, jobject self, jstring category)
{
    const char *dir = getenv("TMPDIR");
    const char *name = (*env)->GetStringUTFChars(env, category, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s.lock", dir ? dir : "/tmp", name);
    (*env)->ReleaseStringUTFChars(env, category, name);

    int fd = open(path, O_RDWR | O_CREAT, 0666);
    if (fd < 0 || flock(fd, LOCK_EX | LOCK_NB) == 0)
        return 0; /* the descriptor stays open: the lock lasts as long as this process */
    close(fd);
    return 1;
}
