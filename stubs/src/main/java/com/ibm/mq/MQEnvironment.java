/*
 * Stand-in for the IBM MQ client's static environment (IBM's client speaks only to an IBM queue manager,
 * which cannot run here). IBMMQManager sets these fields for SSL client connections; they are only kept.
 */
package com.ibm.mq;

public class MQEnvironment {

    public static String hostname;

    public static String channel;

    public static String sslCipherSuite;
}
