// Stand-in for Tencent COS (com.tencent.cos.xml.transfer.TransferConfig, not served): transfer settings; uploads here
// always go as one PUT (no multipart), whatever the size.
package com.tencent.cos.xml.transfer

class TransferConfig private constructor(val sliceSizeForUpload: Long) {
    class Builder {
        private var sliceSize = 1024L * 1024
        fun build(): TransferConfig = TransferConfig(sliceSize)
    }
}
