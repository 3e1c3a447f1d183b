// Stand-in for Tencent COS (com.tencent.cos.xml.transfer.TransferState, not served): the states of a transfer task.
package com.tencent.cos.xml.transfer

enum class TransferState { WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING, COMPLETED, FAILED, CANCELED }
