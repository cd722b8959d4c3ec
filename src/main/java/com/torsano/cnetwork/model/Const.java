/*
 * Constants for the network layer: the sign field name, the client type and the shop sign.
 */
package com.torsano.cnetwork.model;

public class Const {

    public static final String SignField = "sign";
    public static final String TID_ANDROID = "1"; // 客户端常量‘1’
    public static final int SHOP_SIGN = 1;

}
