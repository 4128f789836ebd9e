package com.draroren.carassist.v

/**
 * The result map of PayTask.payV2: resultStatus ("9000" means paid), result and memo.
 */
class PayResult(rawResult: Map<String, String?>?) {
    var resultStatus: String? = rawResult?.get("resultStatus")
        private set
    var result: String? = rawResult?.get("result")
        private set
    var memo: String? = rawResult?.get("memo")
        private set

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
