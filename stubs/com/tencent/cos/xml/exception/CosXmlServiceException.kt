// Stand-in for Tencent COS (com.tencent.cos.xml.exception.CosXmlServiceException, not served): an error answer of the
// storage server.
package com.tencent.cos.xml.exception

class CosXmlServiceException(val statusCode: Int, val errorMessage: String?, val requestId: String?) :
    Exception("HTTP $statusCode: $errorMessage (request $requestId)")
