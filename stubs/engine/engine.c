/*
 * Stand-in for the native game engine (library "engine", loaded by GameSession).
 * It defines every native method of FatApp, Gateway, MusicPlayer and FacebookManager, prints
 * each call as one line "engine: <method>(<args>)" through Java's System.out, and returns
 * plain defaults: bindNativeCode true, onRenderDrawFrame false, grl null. It renders nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define PKG(cls, name) Java_com_welletec_android_library_##cls##_##name

/* Prints one formatted line through System.out.println. */
static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outId);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, printStream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

/*
 * Writes an object argument into buf: a String as is, null as "null", a String[] through
 * java.util.Arrays.toString, anything else through String.valueOf.
 */
static const char *text(JNIEnv *env, jobject o, char *buf, size_t size)
{
	jstring s;
	if (o == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jclass arrayClass = (*env)->FindClass(env, "[Ljava/lang/String;");
	if ((*env)->IsInstanceOf(env, o, stringClass)) {
		s = (jstring) (*env)->NewLocalRef(env, o);
	} else if ((*env)->IsInstanceOf(env, o, arrayClass)) {
		jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
		jmethodID m = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
		s = (jstring) (*env)->CallStaticObjectMethod(env, arrays, m, o);
		(*env)->DeleteLocalRef(env, arrays);
	} else {
		jmethodID m = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
		s = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, m, o);
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, arrayClass);
	(*env)->DeleteLocalRef(env, stringClass);
	return buf;
}

#define B(v) ((v) ? "true" : "false")

/* A method without arguments, and ones whose only argument is a String or a boolean. */
#define NO_ARGS(cls, name) \
JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c) \
{ \
	say(env, "engine: " #name "()"); \
}

#define ONE_STRING(cls, name) \
JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c, jstring error) \
{ \
	char a[1024]; \
	say(env, "engine: " #name "(%s)", text(env, error, a, sizeof a)); \
}

#define ONE_BOOLEAN(cls, name) \
JNIEXPORT void JNICALL PKG(cls, name)(JNIEnv *env, jclass c, jboolean value) \
{ \
	say(env, "engine: " #name "(%s)", B(value)); \
}

/* -- FatApp */

JNIEXPORT jboolean JNICALL PKG(FatApp, bindNativeCode)(JNIEnv *env, jclass c, jint modeId, jint apiLevel,
		jstring deviceModel, jstring implClass, jstring appKey, jstring appSecret, jobject managerInterface,
		jobject fbJavaInterface, jobject sessionInterface)
{
	char a[256], b[256], d[256], e[256], f[256], g[256], h[256];
	say(env, "engine: bindNativeCode(%d, %d, %s, %s, %s, %s, %s, %s, %s)", (int) modeId, (int) apiLevel,
		text(env, deviceModel, a, sizeof a), text(env, implClass, b, sizeof b), text(env, appKey, d, sizeof d),
		text(env, appSecret, e, sizeof e), text(env, managerInterface, f, sizeof f),
		text(env, fbJavaInterface, g, sizeof g), text(env, sessionInterface, h, sizeof h));
	return JNI_TRUE;
}

/* -- Gateway */

NO_ARGS(Gateway, onRenderSurfaceCreated)

JNIEXPORT void JNICALL PKG(Gateway, onRenderSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h)
{
	say(env, "engine: onRenderSurfaceChanged(%d, %d)", (int) w, (int) h);
}

NO_ARGS(Gateway, mainThreadUpdate)

JNIEXPORT jboolean JNICALL PKG(Gateway, onRenderDrawFrame)(JNIEnv *env, jclass c)
{
	say(env, "engine: onRenderDrawFrame()");
	return JNI_FALSE;
}

ONE_BOOLEAN(Gateway, mainThreadOnInitialisation)
ONE_BOOLEAN(Gateway, mainThreadPauseResume)

JNIEXPORT void JNICALL PKG(Gateway, nativeActivityCreate)(JNIEnv *env, jclass c, jclass clazz, jobject audioPlayer)
{
	char a[256], b[256];
	say(env, "engine: nativeActivityCreate(%s, %s)", text(env, clazz, a, sizeof a), text(env, audioPlayer, b, sizeof b));
}

NO_ARGS(Gateway, nativeActivityDestroy)

JNIEXPORT void JNICALL PKG(Gateway, inputOnlineStatus)(JNIEnv *env, jclass c, jboolean wifi, jboolean connected)
{
	say(env, "engine: inputOnlineStatus(%s, %s)", B(wifi), B(connected));
}

JNIEXPORT void JNICALL PKG(Gateway, inputTouchEvent)(JNIEnv *env, jclass c, jdouble timestamp, jint action,
		jint pointIndex, jfloat x, jfloat y, jfloat maxX, jfloat maxY)
{
	say(env, "engine: inputTouchEvent(%g, %d, %d, %g, %g, %g, %g)", timestamp, (int) action, (int) pointIndex,
		x, y, maxX, maxY);
}

JNIEXPORT void JNICALL PKG(Gateway, inputBackButtonPress)(JNIEnv *env, jclass c, jdouble timestamp)
{
	say(env, "engine: inputBackButtonPress(%g)", timestamp);
}

JNIEXPORT void JNICALL PKG(Gateway, inputOptionsButtonPress)(JNIEnv *env, jclass c, jdouble timestamp)
{
	say(env, "engine: inputOptionsButtonPress(%g)", timestamp);
}

JNIEXPORT void JNICALL PKG(Gateway, inputResponseToAskForReview)(JNIEnv *env, jclass c, jint response)
{
	say(env, "engine: inputResponseToAskForReview(%d)", (int) response);
}

JNIEXPORT void JNICALL PKG(Gateway, inputLocalNotificationAction)(JNIEnv *env, jclass c, jstring notificationId,
		jstring action, jboolean withAttachment)
{
	char a[256], b[256];
	say(env, "engine: inputLocalNotificationAction(%s, %s, %s)", text(env, notificationId, a, sizeof a),
		text(env, action, b, sizeof b), B(withAttachment));
}

ONE_BOOLEAN(Gateway, inputMusicAllowed)

/* -- MusicPlayer */

JNIEXPORT void JNICALL PKG(MusicPlayer, onPlaybackComplete)(JNIEnv *env, jobject self, jlong ptr)
{
	say(env, "engine: onPlaybackComplete(%lld)", (long long) ptr);
}

/* -- FacebookManager */

NO_ARGS(FacebookManager, gprs)
NO_ARGS(FacebookManager, gpre)
ONE_STRING(FacebookManager, cgp)

JNIEXPORT void JNICALL PKG(FacebookManager, gpr)(JNIEnv *env, jclass c, jobjectArray data)
{
	char a[1536];
	say(env, "engine: gpr(%s)", text(env, data, a, sizeof a));
}

NO_ARGS(FacebookManager, des)
ONE_STRING(FacebookManager, cder)
NO_ARGS(FacebookManager, sli)
NO_ARGS(FacebookManager, slo)
ONE_STRING(FacebookManager, clia)
ONE_STRING(FacebookManager, cloa)

JNIEXPORT jstring JNICALL PKG(FacebookManager, grl)(JNIEnv *env, jclass c)
{
	say(env, "engine: grl()");
	return NULL;
}

ONE_BOOLEAN(FacebookManager, cfpr)
ONE_STRING(FacebookManager, cdip)
NO_ARGS(FacebookManager, dis)

JNIEXPORT void JNICALL PKG(FacebookManager, dir)(JNIEnv *env, jclass c, jobject data)
{
	char a[1536];
	say(env, "engine: dir(%s)", text(env, data, a, sizeof a));
}

JNIEXPORT void JNICALL PKG(FacebookManager, css)(JNIEnv *env, jclass c, jboolean cancelled, jstring error, jstring postID)
{
	char a[1024], b[256];
	say(env, "engine: css(%s, %s, %s)", B(cancelled), text(env, error, a, sizeof a), text(env, postID, b, sizeof b));
}
