/* Stand-in for the native (cocos2d-x) game: Main's native methods, each logging its name and
 * arguments through android.util.Log (tag "game"), so a run shows what the game received. */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, line));
}

static void logInt(JNIEnv *env, const char *name, jint value) {
	char line[64];
	snprintf(line, sizeof line, "%s(%d)", name, (int) value);
	logLine(env, line);
}

/* Logs name(a, b, ...) for up to four strings; a null one shows as null. */
static void logStrings(JNIEnv *env, const char *name, int count, jstring *values) {
	char line[4096];
	int used = snprintf(line, sizeof line, "%s(", name);
	for (int n = 0; n < count && used < (int) sizeof line; n++) {
		const char *text = values[n] ? (*env)->GetStringUTFChars(env, values[n], NULL) : "null";
		used += snprintf(line + used, sizeof line - used, n ? ", %s" : "%s", text);
		if (values[n]) (*env)->ReleaseStringUTFChars(env, values[n], text);
	}
	if (used < (int) sizeof line - 1) snprintf(line + used, sizeof line - used, ")");
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_payReturn(JNIEnv *env, jclass c, jint ret) {
	logInt(env, "payReturn", ret);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_shareReturn(JNIEnv *env, jclass c, jint ret) {
	logInt(env, "shareReturn", ret);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_setExternalPath(JNIEnv *env, jclass c, jstring value) {
	logStrings(env, "setExternalPath", 1, &value);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_reportPhoneInfo(JNIEnv *env, jclass c, jstring value) {
	logStrings(env, "reportPhoneInfo", 1, &value);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_setPlatformLoginParam(JNIEnv *env, jclass c,
		jstring param1, jstring param2, jstring param3, jstring param4) {
	jstring values[] = { param1, param2, param3, param4 };
	logStrings(env, "setPlatformLoginParam", 4, values);
}

JNIEXPORT void JNICALL Java_com_rennonix_shipgirl_Main_inputPlayerNameReturn(JNIEnv *env, jclass c, jstring name) {
	logStrings(env, "inputPlayerNameReturn", 1, &name);
}
