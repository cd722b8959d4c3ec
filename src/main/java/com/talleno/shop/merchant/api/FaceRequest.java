package com.talleno.shop.merchant.api;

/**
 * Body of face_import: the user's id and one captured frame (Base64 JPEG).
 */
public class FaceRequest {

    private String id;
    private String pic;

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
