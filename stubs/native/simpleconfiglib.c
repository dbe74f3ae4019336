/* Stand-in for Realtek's native simpleconfiglib: an empty shared library, so that the app's
 * System.loadLibrary("simpleconfiglib") succeeds on the build machine's JVM. The Java stand-in
 * com.realtek.simpleconfiglib.SCLibrary declares no native methods, so nothing is exported. */
