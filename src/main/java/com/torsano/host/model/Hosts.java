/*
 * String keys for the host environments, in new and older variants. A stored key such as "test"
 * becomes the "test_" prefix that DefaultHost puts before resource names.
 */
package com.torsano.host.model;

public class Hosts {

    public static final String ENV_PRELEASE_NEW = "prelease_new";
    public static final String ENV_RELEASE_NEW = "release_new";
    public static final String ENV_TEST_NEW = "test_new";
    public static final String ENV_DEVELOP_NEW = "develop_new";
    public static final String ENV_PRELEASE = "prelease";
    public static final String ENV_RELEASE = "release";
    public static final String ENV_TEST = "test";
    public static final String ENV_DEVELOP = "develop";
}
