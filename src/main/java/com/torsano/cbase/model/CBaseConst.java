/*
 * Holds shared constant status codes: two as strings and three as integers, all public, static and
 * final.
 */
package com.torsano.cbase.model;

public class CBaseConst {

    //code 状态码
    public static final String API_CODE_SUCCESS = "200";
    public static final String API_CODE_UNAUTH = "403";


    //code
    public static final int OKCODE = 22000;
    //NO DATA
    public static final int NO_DATA_CODE = 24041;

    public static final int NO_DATA_CODE_CAR = 24127;

}
