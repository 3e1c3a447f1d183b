// Stand-in for Tencent COS (com.tencent.cos.xml.CIService, not served): the Cloud Infinite (media processing) client,
// a CosXmlService with the same config; the code only creates it.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.qcloud.core.auth.StaticCredentialProvider

class CIService(context: Context, config: CosXmlServiceConfig, credentialProvider: StaticCredentialProvider) :
    CosXmlService(context, config, credentialProvider)
