/*
 * Storage providers, each paired with its lowercase identifier string.
 */
package com.jallalia.lib.upload.bean

enum class OssType(val type: String) {
    TENCENT("tencent"),
    HUAWEI("huawei"),
    ALI("aliyun"),
    MINIO("minio")
}
