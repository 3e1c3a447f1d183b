// Stand-in for Tencent COS (com.tencent.cos.xml.exception.CosXmlClientException, not served): a failure on this side
// (file, network); the raw network exception is the cause of its cause, as in the SDK.
package com.tencent.cos.xml.exception

class CosXmlClientException(val errorCode: Int, message: String?, cause: Throwable?) : Exception(message, cause)
