// Stand-in for Tencent COS (com.tencent.cos.xml.listener.CosXmlResultListener, not served): how a request ends.
package com.tencent.cos.xml.listener

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

interface CosXmlResultListener {
    fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?)
    fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?)
}
