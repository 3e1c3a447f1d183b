// Stand-in for Tencent COS (com.tencent.cos.xml.model.CosXmlResult, not served): a server answer and the object's URL.
package com.tencent.cos.xml.model

open class CosXmlResult(val httpCode: Int, val accessUrl: String?)
