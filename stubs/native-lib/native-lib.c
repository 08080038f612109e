/*
 * Stand-in for the app's hidden native library "native-lib", which is not in the sources.
 * Each native method of ImageSearchClass answers with its own name, except the parts that must
 * parse: the scheme, the host (this machine, where stubs/search-server answers) and aRela(), the
 * stand-in server's page for an image's similar-image token.
 */
#include <jni.h>

#define ANSWER(name, value) \
    JNIEXPORT jstring JNICALL Java_com_pelvelin_imagesearch_ImageSearch_ImageSearchClass_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }
#define OWN_NAME(name) ANSWER(name, #name)

ANSWER(sm, "https")
ANSWER(g, "localhost")
ANSWER(aRela, "https://localhost/rela?imgurl=")
OWN_NAME(ss)
OWN_NAME(qq)
OWN_NAME(a1)
OWN_NAME(a2)
OWN_NAME(a3)
OWN_NAME(a4)
OWN_NAME(a5)
OWN_NAME(a6)
OWN_NAME(a7)
OWN_NAME(a8)
OWN_NAME(a9)
OWN_NAME(a10)
OWN_NAME(a11)
OWN_NAME(a12)
OWN_NAME(a13)
OWN_NAME(a14)
OWN_NAME(a15)
OWN_NAME(a16)
OWN_NAME(aRela1)
