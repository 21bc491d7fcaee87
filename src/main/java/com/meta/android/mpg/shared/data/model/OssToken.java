/*
 * Object-storage credentials plus bucket, key and endpoint parts, mapped by Gson and Serializable
 * so the whole token can travel as one object; getEndPoint joins the endpoint pieces.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OssToken implements Serializable {
    @SerializedName("securityToken")
    public String securityToken;

    @SerializedName("accessKeySecret")
    public String accessKeySecret;

    @SerializedName("accessKeyId")
    public String accessKeyId;

    @SerializedName("bucket")
    public String bucket;

    @SerializedName("key")
    public String key;

    @SerializedName("endPointDomain")
    public String endPointDomain;

    @SerializedName("protocol")
    public String protocol;

    @SerializedName("url")
    public String url;

    public String getEndPoint() {
        return protocol + endPointDomain;
    }

    @Override
    public String toString() {
        return "OssToken{" +
                "securityToken='" + securityToken + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", bucket='" + bucket + '\'' +
                ", key='" + key + '\'' +
                ", endPointDomain='" + endPointDomain + '\'' +
                ", protocol='" + protocol + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
