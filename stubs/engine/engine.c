/* Stand-in for the native game engine: prints each call it receives. Filled in by the start issue. */
#include <jni.h>
