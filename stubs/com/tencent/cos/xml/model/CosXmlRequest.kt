// Stand-in for Tencent COS (com.tencent.cos.xml.model.CosXmlRequest, not served): the bucket and key a request is about.
package com.tencent.cos.xml.model

open class CosXmlRequest(val bucket: String, val cosPath: String)
