// Stand-in for Tencent COS (com.tencent.cos.xml.transfer.TransferManager, not served): starts upload tasks on a service.
package com.tencent.cos.xml.transfer

import com.tencent.cos.xml.CosXmlService
import java.io.File

class TransferManager(private val service: CosXmlService, private val config: TransferConfig) {

    /** Uploads the file at [srcPath] to [cosPath] in [bucket]; [uploadId] (resuming a multipart upload) is not used. */
    fun upload(bucket: String, cosPath: String, srcPath: String, uploadId: String?): COSXMLUploadTask =
        COSXMLUploadTask(service, bucket, cosPath, File(srcPath), null).also { it.start() }

    fun upload(bucket: String, cosPath: String, bytes: ByteArray): COSXMLUploadTask =
        COSXMLUploadTask(service, bucket, cosPath, null, bytes).also { it.start() }
}
