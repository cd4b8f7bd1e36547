/*
 * A build number and a library build name that embeds it.
 */
package eu.prideno.common.version;

public class DgLibsVersion {
    public static final int LIBS_BUILD_NUMBER = 730;
    public static final String LIBS_BUILD_NAME = "dg-java-libs 2024.02.r" + LIBS_BUILD_NUMBER;
}
