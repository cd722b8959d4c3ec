/*
 * Serializable holder of face-recognition fields. Every numeric field is a Double object, so any
 * of them may be null.
 */
package com.talleno.shop.merchant.bean;

import java.io.Serializable;
import java.util.Map;

public class FaceData implements Serializable{

    public Double faceRecognizeRole;
    public Double id;
    public Double faceRecognizeState;
    public String faceRecongnizeUrl;
    public String updateUserInfoUrl;
    public Map<String,String> userInfo;
}
